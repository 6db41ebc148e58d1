package com.weltefen.adapter.fans;

import com.weltefen.adapter.attention.Attention1Adapter;

/**
 * 粉丝列表，与关注列表的行一样
 */
public class FansAdapter extends Attention1Adapter {
}
