package com.zenrador.regulator.fragment;

/**
 * 全部分享: 与我的分享相同, 只是 user_id 为空, 服务器返回所有人的分享
 */
public class AllShareFragment extends OneSelfShareFragment {

	@Override
	protected String userId() {
		return "";
	}
}
