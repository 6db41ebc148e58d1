// Stand-in for the EaseMob chat SDK's EaseMobException: the checked error of the chat service (stubs/, see README).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
