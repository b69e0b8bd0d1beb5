/*
 * Runs the home screen, whose upper part opens the feature lists and whose lower part is the
 * personal centre filled from the saved login in LoginShare. onResume rereads the name, invitation
 * code and avatar each time the screen comes back, so values saved by other screens show without a
 * restart. onClick maps each tapped view id to an Activity class and starts it, sending
 * personal-centre entries to LoginActivity while no user id is saved.
 */
package com.ixvirex.xhz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvirex.xhz.MySignUp;
import com.ixvirex.xhz.R;
import com.ixvirex.xhz.ui.fragment.first.activity.ActivityList;
import com.ixvirex.xhz.ui.fragment.first.bookstore.BookStore;
import com.ixvirex.xhz.ui.fragment.first.classreport.ClassReport;
import com.ixvirex.xhz.ui.fragment.first.info.InfooList;
import com.ixvirex.xhz.ui.fragment.first.recommend.RecommendList;
import com.ixvirex.xhz.ui.fragment.first.testonline.TestOnLine;
import com.ixvirex.xhz.ui.fragment.first.videoclass.VideoClass;
import com.ixvirex.xhz.ui.fragment.self.AboutMy;
import com.ixvirex.xhz.ui.fragment.self.Account;
import com.ixvirex.xhz.ui.fragment.self.FeedBack;
import com.ixvirex.xhz.ui.fragment.self.SelfInfo;
import com.ixvirex.xhz.ui.fragment.self.Setting;
import com.ixvirex.xhz.ui.fragment.self.receiptaddress.ReceiptAddress;
import com.ixvirex.xhz.util.LoginShare;

/**
 * 首页：上面是首页入口，下面是个人中心
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.self_tv_name)
	private TextView tv_name;
	@ViewInject(R.id.self_tv_invitation)
	private TextView tv_invitation;
	@ViewInject(R.id.self_imgv_head)
	private ImageView imgv_head;

	private LoginShare share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		share = new LoginShare(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv_name.setText(share.getUser_name());
		tv_invitation.setText(share.getInvitation_code());
		// LoginShare returns "" for a missing avatar, so an empty value shows the bundled head
		// drawable and anything else is handed to xUtils BitmapUtils to load into the view.
		if (share.getAvatar().equals("")) {
			imgv_head.setImageResource(R.drawable.head);
		} else {
			new BitmapUtils(this).display(imgv_head, share.getAvatar());
		}
	}

	@OnClick({ R.id.first_imgv_videocourse, R.id.first_imgv_testonline,
			R.id.first_imgv_bookstore, R.id.first_imgv_classreport,
			R.id.first_imgv_customerservice, R.id.first_ll_news,
			R.id.first_ll_recommend_more, R.id.first_ll_activity_more,
			R.id.self_ll_selfinfo, R.id.self_ll_account, R.id.self_ll_signup,
			R.id.self_ll_receipt_address, R.id.self_ll_aboutmy,
			R.id.self_ll_setting })
	@Override
	public void onClick(View v) {
		// Stays null for an id the switch does not list, in which case nothing is started.
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.first_imgv_videocourse:// 视频课程
			target = VideoClass.class;
			break;
		case R.id.first_imgv_testonline:// 在线测评
			target = TestOnLine.class;
			break;
		case R.id.first_imgv_bookstore:// 书店
			target = BookStore.class;
			break;
		case R.id.first_imgv_classreport:// 课堂报课
			target = ClassReport.class;
			break;
		case R.id.first_imgv_customerservice:// 客服
			target = FeedBack.class;
			break;
		case R.id.first_ll_news:// 资讯
			target = InfooList.class;
			break;
		case R.id.first_ll_recommend_more:// 推荐
			target = RecommendList.class;
			break;
		case R.id.first_ll_activity_more:// 活动
			target = ActivityList.class;
			break;
		case R.id.self_ll_selfinfo:// 个人信息
			// Entries that use isLogin choose their target at tap time, so once a user id is saved
			// the same tap opens the real screen instead of the login page.
			target = isLogin() ? SelfInfo.class : LoginActivity.class;
			break;
		case R.id.self_ll_account:// 我的账户
			target = isLogin() ? Account.class : LoginActivity.class;
			break;
		case R.id.self_ll_signup:// 我的报名
			target = isLogin() ? MySignUp.class : LoginActivity.class;
			break;
		case R.id.self_ll_receipt_address:// 收货地址
			target = isLogin() ? ReceiptAddress.class : LoginActivity.class;
			break;
		case R.id.self_ll_aboutmy:// 关于我们
			target = AboutMy.class;
			break;
		case R.id.self_ll_setting:// 设置
			target = Setting.class;
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}

	/**
	 * 判断是否登录
	 */
	private boolean isLogin() {
		// An id of "" (the LoginShare default when nothing is stored) means logged out; any
		// non-empty id counts as logged in, and the token is not checked.
		return !share.getId().equals("");
	}
}
