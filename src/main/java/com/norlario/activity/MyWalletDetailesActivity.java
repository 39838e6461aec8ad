/*
 * Shows the current user's balance transactions for a chosen date range as a paged list. The range
 * starts as the values from getBeginDayOfMonth and the current time. Two date pickers in the list
 * header change it, and each choice is checked (start not after end, span under 31 days) before
 * reloading from page 1. Pull-to-refresh, the load-more footer and the pickers all call
 * myWalletDetaileRequest, which posts the user id, page and range. Results accumulate in data, the
 * same list MyAdapter renders, with integer amounts shown divided by 100.
 */
package com.norlario.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlario.R;
import com.norlario.bean.MyWalletDetailesBean;
import com.norlario.bean.UserBean;
import com.norlario.customViews.LoadMoreFooterNormal;
import com.norlario.customViews.SwipeRefreshLayout;
import com.norlario.customViews.datePicker.CustomDatePicker;
import com.norlario.dialog.LodingDialog;
import com.norlario.utils.DialogUtils;
import com.norlario.utils.FormatTimeUtils;
import com.norlario.utils.JsonPaserUtils;
import com.norlario.utils.NetWorkConvenientUtils;
import com.norlario.utils.StringUtils;
import com.db.DBClient;
import com.db.bean.DBUserBean;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyWalletDetailesActivity extends ActivityGlobalFrame implements View.OnClickListener {

	private View view;
	private LodingDialog dialog;
	private ListView listView;

	// 下拉刷新
	private SwipeRefreshLayout swipeRefreshLayout;
	// 上拉加载
	private LoadMoreListViewContainer loadMoreListViewContainer;
	/**
	 * Registered both as the container's footer view and as its UI handler. Its text is switched
	 * to "已到达最后" when no further page exists.
	 */
	private LoadMoreFooterNormal footer;

	/**
	 * Same list instance handed to MyAdapter, so clearing or appending here followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private List<MyWalletDetailesBean.MyWalletDetailesContent> data;

	/**
	 * Both bounds must be non-null when a request is built, since they are formatted as yyyy-MM-dd
	 * without checks.
	 */
	private Date startDate;
	private Date endDate;
	private TextView tv_end_time;
	private TextView tv_start_time;

	//数据
	private UserBean.Third third;
	private DBUserBean dbUserBean;
	private CustomDatePicker customStartDatePicker;
	private CustomDatePicker customEndDatePicker;

	@Override
	public View initView(Bundle savedInstanceState) {
		view = View.inflate(context, R.layout.activity_my_wallet_details, null);
		getTitleMain().titleSetTitleText("余额明细");
		getTitleMain().showChatAndClickListener(R.mipmap.button_chat);
		getTitleMain().titleLeftShowBack();
		getTitleMain().titleLeftShowBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
		return view;
	}

	/**
	 * Number of the next page to request. It is advanced when a request is built and moved back on
	 * any failure, so a retry asks for the same page.
	 */
	private int page=1;
	private int pageSize=10;

	private void initView() {

		//初始化时间(本月初至今)
		startDate = FormatTimeUtils.getBeginDayOfMonth();
		endDate = new Date();

		dialog = DialogUtils.createLodingDialog(context);

		dbUserBean=DBClient.getInstance().getCurrentUser();
		third = dbUserBean.getExtJsonToObj(UserBean.Third.class);

		data = new ArrayList<MyWalletDetailesBean.MyWalletDetailesContent>();
		listView = (ListView) view.findViewById(R.id.listView);
		// The header is built before setAdapter, and building it also creates the pickers and
		// sends the first request. startDate and endDate must therefore be assigned above this
		// call.
		listView.addHeaderView(getListViewHeaderView());
		adapter = new MyAdapter(data);
		listView.setAdapter(adapter);
		
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the reply report page 1, which clears the old rows before
				// the new ones are added.
				page = 1 ;
				myWalletDetaileRequest();
			}
		});
		
		loadMoreListViewContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_list_view_container);
		//底部加载更多布局
		footer=new LoadMoreFooterNormal(context);
		footer.hideBlankView();
		footer.setBackgroundColor(getResources().getColor(R.color.white));
		loadMoreListViewContainer.setLoadMoreView(footer);
		loadMoreListViewContainer.setLoadMoreUIHandler(footer);
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// No page change here: after a successful reply, page already points at the
				// following page.
				myWalletDetaileRequest();
			}
		});
		
		
	}

	/**
	 * 创建头
	 */
	private View getListViewHeaderView(){

		View view = View.inflate(context, R.layout.listview_head_activity_wallet_details, null);

		// Without both dates no pickers are created and no first request is sent. Only an error
		// hint appears.
		if (startDate!=null&&endDate!=null){
			tv_start_time= (TextView) view.findViewById(R.id.tv_start_time);
			tv_start_time.setText(FormatTimeUtils.formatTime(startDate.getTime(),"yyyy年MM月dd日"));
			tv_start_time.setOnClickListener(this);
			tv_end_time= (TextView) view.findViewById(R.id.tv_end_time);
			tv_end_time.setText(FormatTimeUtils.formatTime(endDate.getTime(),"yyyy年MM月dd日"));
			tv_end_time.setOnClickListener(this);
			initDatePicker();
			// The initial load fires as soon as the header exists, not from the lifecycle.
			myWalletDetaileRequest();
		}else {
			DialogUtils.createHintDialog(context,"获取时间异常");
		}

		return view;

	}

	/**
	 * 时间选择器
	 */
	private void initDatePicker() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// The end date at setup time becomes the upper bound of both pickers, so later dates
		// cannot be chosen. The lower bound is the start of 1970.
		String now = sdf.format(endDate);

		customStartDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(Date date) {
				if (date!=null){
					// The chosen date is stored and displayed before it is checked. A rejected
					// range only skips the reload; the stored value is not reverted.
					startDate = date;
					tv_start_time.setText(FormatTimeUtils.formatTime(startDate.getTime(), "yyyy年MM月dd日"));
					//判断开始和结束时间
					if (FormatTimeUtils.getDiffDays(startDate, endDate) < 0) {
						DialogUtils.createHintDialog(context, "开始时间不能大于结束时间");
					}else if (FormatTimeUtils.getDiffDays(startDate, endDate) >= 31){
						DialogUtils.createHintDialog(context, "开始和结束时间不能超过31天");
					} else {
						// A valid new range restarts paging at 1 so the reply replaces the list
						// instead of appending to it.
						page=1;
						myWalletDetaileRequest();
					}
				}else{
					DialogUtils.createHintDialog(context,"选择时间失败");
				}
			}
		}, "1970-01-01 00:00", now);
		// 不显示具体时间
		customStartDatePicker.showSpecificTime(false);
		// 不允许循环滚动
		customStartDatePicker.setIsLoop(false);

		// ------------------------------结束时间------------------------------
		customEndDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(Date date) {
				if (date!=null){
					endDate = date;
					tv_end_time.setText(FormatTimeUtils.formatTime(endDate.getTime(), "yyyy年MM月dd日"));
					//判断开始和结束时间
					if (FormatTimeUtils.getDiffDays(startDate, endDate) < 0) {
						DialogUtils.createHintDialog(context, "结束时间不能小于开始时间");
					}else if (FormatTimeUtils.getDiffDays(startDate, endDate) >= 31){
						DialogUtils.createHintDialog(context, "开始和结束时间不能超过31天");
					} else {
						page=1;
						myWalletDetaileRequest();
					}
				}else{
					DialogUtils.createHintDialog(context,"选择时间失败");
				}
			}
		}, "1970-01-01 00:00", now);
		// 不显示具体时间
		customEndDatePicker.showSpecificTime(false);
		// 不允许循环滚动
		customEndDatePicker.setIsLoop(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_start_time:
				if (startDate != null) {
					// Opens the picker at the currently selected day. The date is formatted
					// without a time because specific time is hidden.
					customStartDatePicker.show(FormatTimeUtils.formatTime(startDate.getTime(), "yyyy-MM-dd"));
				}
			break;
			case R.id.tv_end_time:
				if (endDate != null) {
					customEndDatePicker.show(FormatTimeUtils.formatTime(endDate.getTime(), "yyyy-MM-dd"));
				}
			break;
		}
	}

	private MyAdapter adapter;

	/**
	 * 请求
	 */
	private void myWalletDetaileRequest() {
		Map<String, String> maps = new HashMap<String,String>();
		// The user id comes from the extension data parsed in initView, so third and its user info
		// must be present.
		maps.put("vipId", String.valueOf(third.getUserInfo().getId()));
		// Post-increment sends the current value, then advances it. For example, page 1 is sent
		// and page becomes 2 before any reply arrives.
		maps.put("page", String.valueOf(page++));
		maps.put("pageSize", String.valueOf(pageSize));
		maps.put("fromTime", FormatTimeUtils.formatTime(startDate.getTime(),"yyyy-MM-dd"));
		maps.put("endTime", FormatTimeUtils.formatTime(endDate.getTime(),"yyyy-MM-dd"));
		NetWorkConvenientUtils.sentPostRequestConvenient(context,
				"https://app.vendor.example/api/v1",maps, "/user/findVipBalanceDetailsList",
				NetWorkConvenientUtils.DEFAULT_TIMEOUT,new NetWorkConvenientUtils.NewsNetWorkCallback() {
			@Override
			public void onException(String e) {
				dialog.dismiss();
				// Undoes the advance from the request so the next attempt repeats this page.
				page--;
				swipeRefreshLayout.setRefreshing(false);
				// In the cube load-more API the arguments are (emptyResult, hasMore). Passing
				// false, true keeps loading enabled so the user can try again.
				loadMoreListViewContainer.loadMoreFinish(false,true);
				DialogUtils.createHintDialog(context,"网络异常,请重试");
			}
			@Override
			public void onError(String code, String msg) {
				dialog.dismiss();
				page--;
				swipeRefreshLayout.setRefreshing(false);
				loadMoreListViewContainer.loadMoreFinish(false,true);
				DialogUtils.createHintDialog(context,msg);
			}
			@Override
			public void onCompleted(String result) {

				// A null result means the reply could not be parsed. The else branch then rolls
				// back page like a network failure.
				MyWalletDetailesBean myWalletDetailesBean = JsonPaserUtils.stringToObj(result, MyWalletDetailesBean.class);
				if (myWalletDetailesBean!=null){

					//判断是不是第一页,如果是,清空数据
					if (myWalletDetailesBean.getPage()==1){
						data.clear();
					}
					//判断当前页是否有数据
					if (myWalletDetailesBean.getList()!=null&&myWalletDetailesBean.getList().size()>0){
						data.addAll(myWalletDetailesBean.getList());

						//判断加载更多,如果当前页数>=总页数,不能加载更多
						if (myWalletDetailesBean.getPage()>=myWalletDetailesBean.getTotalPage()){
							loadMoreListViewContainer.loadMoreFinish(true,false);
							footer.showText("已到达最后");
						}else {
							loadMoreListViewContainer.loadMoreFinish(false,true);
						}
					}else{//没有数据显示已经到最后
						// An empty or missing list is treated as the end even if totalPage is
						// larger. The page counter is still left advanced.
						loadMoreListViewContainer.loadMoreFinish(true,false);
						footer.showText("已到达最后");
					}

					adapter.notifyDataSetChanged();
				}else {
					page--;
					loadMoreListViewContainer.loadMoreFinish(false,true);
				}

				// Runs whether or not parsing succeeded, so the refresh spinner always stops after
				// a reply.
				swipeRefreshLayout.setRefreshing(false);

			}
		});
	}

	/**
	 * 设置收入支出类型内容
	 */
	private String getIncomeTypeContent(MyWalletDetailesBean.MyWalletDetailesContent bean){
		String income_type = "租车收入";
		switch (bean.getSource()) {
			case "2":
				income_type = "充电支出";
			break;
			case "3":
				income_type = "维修保养支出";
			break;
		}
		return income_type;
	}

	//===============================内部类=====================================================
	/**
	 * adapter
	 */
	private class MyAdapter extends BaseAdapter{
		/**
		 * Holds the activity's list by reference rather than a copy, so the adapter sees every
		 * clear and addAll.
		 */
		private List<MyWalletDetailesBean.MyWalletDetailesContent> data;

		public MyAdapter(List<MyWalletDetailesBean.MyWalletDetailesContent> data){
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position is used as the id, since the items carry no id used here.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			ViewHolder holder;

			// Inflates and caches the text views only for new rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView==null){
				convertView=View.inflate(context, R.layout.item_activity_my_wallet_details,null);
				holder=new ViewHolder();
				holder.tv_income_type= (TextView) convertView.findViewById(R.id.tv_income_type);
				holder.tv_money= (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_afterMoney= (TextView) convertView.findViewById(R.id.tv_afterMoney);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			MyWalletDetailesBean.MyWalletDetailesContent myWalletDetailesContent = data.get(i);

			//收入类型
			String income_type = myWalletDetailesContent.getSourceName();
			holder.tv_income_type.setText(income_type);

			//金额
			int money = myWalletDetailesContent.getMoney();
			// Only non-negative amounts get a "+". Negative values keep their own minus sign, and
			// zero shows as "+". Example: 1250 passes 12.5 to getInterceptTwo behind "+", while
			// -1250 passes -12.5 with no prefix.
			String operation = "+";
			if (money<0){
				operation = "";
			}
			holder.tv_money.setText(operation+StringUtils.getInterceptTwo(money/100.0));

			//余钱
			int afterMoney = myWalletDetailesContent.getAfterMoney();
			// Uses the same division by 100 as the amount but adds no sign prefix.
			holder.tv_afterMoney.setText(StringUtils.getInterceptTwo(afterMoney/100.0));

			//设置时间
			holder.tv_time.setText(myWalletDetailesContent.getCreateTimeStr());

			return convertView;
		}
	}

	/**
	 * viewholder
	 */
	private class ViewHolder{
		TextView tv_income_type;
		TextView tv_money;
		TextView tv_time;
		TextView tv_afterMoney;
	}
}
