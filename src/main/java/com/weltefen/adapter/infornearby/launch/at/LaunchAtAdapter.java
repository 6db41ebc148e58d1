package com.weltefen.adapter.infornearby.launch.at;

import com.weltefen.adapter.attention.Attention1Adapter;

/**
 * @某人时选择的关注列表，与关注列表的行一样（setData 传入服务器返回的用户 map）
 */
public class LaunchAtAdapter extends Attention1Adapter {
}
