// Stand-in for the EaseMob chat SDK's MessageBody: the content of a message (stubs/, see README).
package com.easemob.chat;

public abstract class MessageBody {
}
