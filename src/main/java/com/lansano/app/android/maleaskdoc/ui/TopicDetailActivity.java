/*
 * Shows one forum topic: a header with the topic's text, author, counters and optional picture,
 * and a paged list of replies below it. onCreate checks connectivity, binds views, sets listeners,
 * then init reads the intent extras and starts background requests: TopicTask fills the header,
 * TopicReplyTask loads one page of replies into topicList, and GetTopicDetailTask fills userid and
 * username when the intent lacks them. The click handlers, page picker, pull-to-refresh and
 * scroll-to-bottom all change the shared fields pageIndex, topicType and isRefresh, then run a new
 * TopicReplyTask that reads them. TopicReplyTask's result sets curLvDataState and the footer text,
 * which decide whether scrolling may load the next page. onPause and onResume flip isCanceled,
 * which two of the tasks check before sending their request.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lansano.app.android.maleaskdoc.AppManager;
import com.lansano.app.android.maleaskdoc.GlobalApp;
import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.entity.Topic;
import com.lansano.app.android.maleaskdoc.http.HttpUtils;
import com.lansano.app.android.maleaskdoc.ui.adapter.TopicDetailReplyAdapter;
import com.lansano.app.android.maleaskdoc.utils.BitmapHelp;
import com.lansano.app.android.maleaskdoc.utils.DateUtil;
import com.lansano.app.android.maleaskdoc.view.NavigationFragment;
import com.lansano.app.android.maleaskdoc.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情类
 */
public class TopicDetailActivity extends FragmentActivity implements View.OnClickListener, NavigationFragment.onSelectorNavigationListener, AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
    private ImageView ivBack;
    private ImageView ivReply, ivShare, ivPaging;
    private TextView tvCollect;
    private RadioButton rbAll, rbLord;
    private FragmentManager fm;
    private Fragment fragment;
    private PullToRefreshListView lvTopic;
    private LinearLayout llProgress;
    private RelativeLayout rvHeaderView;
    private TextView tvTopicTitle, tvUserGrade, tvGroupIsTop, tvSeat, tvContent, tvBrowse;
    private ImageView ivUserIcon, tvTopicImg;
    private TextView tvUserName, tvSendTime, tvReplyCount;
    private String topicId;
    private String title;
    private String userid;
    private String username;
    private String type;
    /**
     * True while the reply list is in any non-idle scroll state. Radio button clicks made while it
     * is true are reverted instead of reloading the list.
     */
    private boolean isScroll;
    /**
     * Tracks which radio button is active. It is compared before reloading, so clicking the
     * already active button sends no request.
     */
    private boolean isAll = true;
    /**
     * Written on background threads from the server's totalCount by both GetTopicDetailTask and
     * TopicReplyTask. The last one to finish wins. Zero makes the paging button do nothing.
     */
    private int totalCount;
    /**
     * Stays null until a radio button is pressed, so the first reply requests send a null value
     * for this parameter. The buttons set it to "0" or "1".
     */
    private String topicType;
    private NavigationFragment mNavigationFragment;
    /**
     * One map of strings per reply row. It is handed to replyAdapter in init, and every change to
     * it is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> topicList;
    private TopicDetailReplyAdapter replyAdapter;
    /**
     * Page numbers shown by the navigation fragment, 1 through the page count.
     */
    private ArrayList<Integer> navs;
    private GlobalApp mApplication;
    /**
     * Replies asked for per request. It also sets the page count used by the page picker.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Set to false after the page list is first built. Later changes to totalCount do not rebuild
     * that list.
     */
    private boolean isFirest = true;
    /**
     * One-based page of replies that the next TopicReplyTask asks for.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh. TopicReplyTask then ends the refresh animation and, on success,
     * replaces the rows instead of appending to them.
     */
    private boolean isRefresh;
    private View footerView;
    private TextView foot_more;
    private ProgressBar foot_progress;
    /**
     * Starts at 0 and is set after each successful reply load. Only the value 1 lets scrolling to
     * the footer fetch another page.
     */
    private int curLvDataState;
    /**
     * Checked once at the start of GetTopicDetailTask and TopicReplyTask. A request that has
     * already started still finishes and posts its result.
     */
    protected boolean isCanceled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail);
        mApplication = (GlobalApp) getApplication();
        AppManager.getAppManager().addActivity(this);
        // The offline dialog cannot be dismissed, and both of its buttons finish the activity. It
        // does not stop the rest of onCreate, so views are still bound and the requests still
        // start.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setInverseBackgroundForced(true);
            // The cls listener is a field initializer, so it is already set when onCreate runs,
            // even though it is declared further down.
            builder.setTitle("联网失败").setMessage("联网失败，请检查您的网络连接")
                    .setCancelable(false).setPositiveButton("返回", cls)
                    .setNegativeButton("打开网络", cls);
            builder.show();
        }
        // The order matters. setListener uses the views bound here, and init uses lvTopic and adds
        // its header and footer.
        findViewById();
        setListener();
        init();
    }

    /**
     * 初始化控件
     */
    protected void findViewById() {
        // This no-argument method hides nothing. Each call inside it resolves to
        // Activity.findViewById(int).
        ivBack = (ImageView) findViewById(R.id.iv_topic_detial_back);
        ivPaging = (ImageView) findViewById(R.id.iv_topic_detail_paging);
        ivReply = (ImageView) findViewById(R.id.iv_topic_detail_reply);
        ivShare = (ImageView) findViewById(R.id.iv_topic_detail_share);
        tvCollect = (TextView) findViewById(R.id.tv_topic_detial_collect);
        rbAll = (RadioButton) findViewById(R.id.rb_topic_detial_all);
        rbLord = (RadioButton) findViewById(R.id.rb_topic_detial_lord);
        lvTopic = (PullToRefreshListView) findViewById(R.id.lv_topic_detail);
        llProgress = (LinearLayout) findViewById(R.id.ll_topic_detail_progress);
    }

    /**
     * 设置监听
     */
    protected void setListener() {
        ivBack.setOnClickListener(this);
        ivReply.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        rbAll.setOnClickListener(this);
        rbLord.setOnClickListener(this);
        // The paging icon's listener set here is replaced in init by addShowHideListener.
        ivPaging.setOnClickListener(this);
        // The activity is the list's scroll listener, and onScroll and onScrollStateChanged
        // forward each event back to lvTopic.
        lvTopic.setOnScrollListener(this);
        lvTopic.setOnRefreshListener(this);
    }

    /**
     * 初始化数据信息
     */
    protected void init() {
        Intent intent = getIntent();
        // The extras "topicid", "userid", "username" and "type" come from the activity that
        // started this screen. "type" only matters in back().
        topicId = intent.getStringExtra("topicid");
        userid = intent.getStringExtra("userid");
        type = intent.getStringExtra("type");
        // With no userid in the intent, GetTopicDetailTask fills userid and username. Until it
        // finishes, userid stays null, and the user icon and name clicks do nothing.
        if (userid == null) {
            new GetTopicDetailTask().execute();
        } else {
            username = intent.getStringExtra("username");
        }

        topicList = new ArrayList<HashMap<String, String>>();
        replyAdapter = new TopicDetailReplyAdapter(this, mApplication, topicList);

        // The topic body is a list header inflated without a parent. Its views are looked up here
        // and filled later by TopicTask.
        rvHeaderView = (RelativeLayout) LayoutInflater.from(
                TopicDetailActivity.this).inflate(R.layout.topic_detail_item,
                null);
        if (rvHeaderView != null) {
            tvTopicTitle = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_title);
            // Makes the title bold through the paint, with no bold typeface needed.
            tvTopicTitle.getPaint().setFakeBoldText(true);
            ivUserIcon = (ImageView) rvHeaderView
                    .findViewById(R.id.iv_topic_detail_user_icon);
            // The avatar and the name both route to onClick, which opens a profile for userid.
            ivUserIcon.setOnClickListener(this);
            tvUserName = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_user_name);
            tvUserName.setOnClickListener(this);
            tvUserGrade = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_user_grade);
            tvGroupIsTop = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_top);
            tvSendTime = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_time);
            tvContent = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_content);
            tvTopicImg = (ImageView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_img);
            tvSeat = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_user_seat);
            tvBrowse = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_browse);
            tvReplyCount = (TextView) rvHeaderView
                    .findViewById(R.id.tv_topic_detail_reply_count);
        }

        // The footer shows "load more", "loading", "all loaded" or "empty" text, and a progress
        // bar while a page loads.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);

        // TopicTask's onPostExecute runs on the main thread after init has returned, so the header
        // views it fills are bound by then.
        new TopicTask().execute();
        // The header and footer are added before setAdapter, which older Android list views
        // require.
        lvTopic.addHeaderView(rvHeaderView);
        lvTopic.addFooterView(footerView);
        lvTopic.setAdapter(replyAdapter);
        // The first reply request goes out with pageIndex 1 and topicType still null.
        new TopicReplyTask().execute();

        fm = getSupportFragmentManager();
        // The navigation fragment comes from the layout. The paging icon toggles whether it shows.
        addShowHideListener(R.id.iv_topic_detail_paging,
                fm.findFragmentById(R.id.fragment_navigation));

        // The fragment starts hidden. The field fragment keeps it so selector can hide it again
        // after a page is picked.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = fm.findFragmentById(R.id.fragment_navigation);
        ft.hide(fragment);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topic_detial_back:
                back();
                break;
            case R.id.rb_topic_detial_all:
                // A switch during a scroll is undone by re-checking the previous button, so the
                // buttons stay in step with isAll.
                if (!isScroll) {
                    if (!isAll) {
                        // Switching filters restarts at page 1 and clears the old rows first, so
                        // rows from both filters never mix.
                        pageIndex = 1;
                        topicType = "0";
                        topicList.clear();
                        replyAdapter.notifyDataSetChanged();
                        new TopicReplyTask().execute();
                        isAll = true;
                    }
                } else {
                    if (!isAll) {
                        rbAll.setChecked(false);
                        rbLord.setChecked(true);
                    }
                }
                break;
            case R.id.rb_topic_detial_lord:
                if (!isScroll) {
                    if (isAll) {
                        pageIndex = 1;
                        topicType = "1";
                        topicList.clear();
                        replyAdapter.notifyDataSetChanged();
                        new TopicReplyTask().execute();
                        isAll = false;
                    }
                } else {
                    if (isAll) {
                        rbAll.setChecked(true);
                        rbLord.setChecked(false);
                    }
                }
                break;
            case R.id.tv_topic_detial_collect:
                // Collecting needs a logged-in user, shown by getIsLogin returning "1". The task
                // gets the topic id and "0".
                if ("1".equals(mApplication.getIsLogin())) {
                    new CollectTask(TopicDetailActivity.this).execute(
                            topicId, "0");
                } else {
                    Toast.makeText(TopicDetailActivity.this,
                            getString(R.string.ISTR215),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_topic_detail_share:
                StringBuffer sbShareText = new StringBuffer();
                // The share text is the app name followed by a link built from string resources
                // plus topicId and ".html".
                sbShareText.append("嗨，我正在使用[" + getString(R.string.app_name) + "]给你分享帖子：");
                sbShareText.append(getString(R.string.imgurl)).append(getString(R.string.share)).append(topicId).append(".html");
                String shareContent = sbShareText.toString();
                mApplication.mController.setShareContent(shareContent);
                String contentUrl = getString(R.string.appu);
                // Both WeChat targets are configured with the same appID and content URL before
                // the share panel opens.
                mApplication.mController.getConfig().supportWXPlatform(TopicDetailActivity.this, mApplication.appID, contentUrl);
                // 支持微信朋友圈分享
                mApplication.mController.getConfig().supportWXCirclePlatform(TopicDetailActivity.this, mApplication.appID, contentUrl);
                mApplication.mController.openShare(TopicDetailActivity.this, false);
                break;
            case R.id.iv_topic_detail_reply:
                if ("1".equals(mApplication.getIsLogin())) {
                    // 跳转到回复帖子页
                    Intent replyIntent = new Intent(TopicDetailActivity.this,
                            TopicReplyActivity.class);
                    replyIntent.putExtra("topicid", topicId);
                    // Request code 5. A result code of 6 from this screen makes onActivityResult
                    // reopen this topic, so the new reply shows.
                    startActivityForResult(replyIntent, 5);
                } else {
                    Toast.makeText(TopicDetailActivity.this,
                            getString(R.string.ISTR215),
                            Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(TopicDetailActivity.this,
                            LoginActivity.class);
                    // Request code 12. A result code of 6 from login makes onActivityResult set
                    // result 10 and close this screen.
                    startActivityForResult(loginIntent, 12);
                }
                break;
            case R.id.iv_topic_detail_user_icon:
                // Tapping your own avatar or name opens your member page. Anyone else's opens
                // their user space. Until the author is known, the tap does nothing.
                if (userid == null) {
                    break;
                }
                // getUserId_2 is compared with the topic author's id to choose between the member
                // page and the user space.
                if (userid.equals(mApplication.getUserId_2())) {
                    startActivity(new Intent(TopicDetailActivity.this,
                            MemberLoginedActivity.class));
                } else {
                    Intent UserSpaceActivityIntent = new Intent(
                            TopicDetailActivity.this, UserSpaceActivity.class);
                    UserSpaceActivityIntent.putExtra("userid", userid);
                    UserSpaceActivityIntent.putExtra("username", username);
                    startActivity(UserSpaceActivityIntent);
                }
                break;
            case R.id.tv_topic_detail_user_name:
                // Does the same as the avatar branch above, for taps on the author's name.
                if (userid == null) {
                    break;
                }
                if (userid.equals(mApplication.getUserId_2())) {
                    startActivity(new Intent(TopicDetailActivity.this,
                            MemberLoginedActivity.class));
                } else {
                    Intent UserSpaceActivityIntent = new Intent(
                            TopicDetailActivity.this, UserSpaceActivity.class);
                    UserSpaceActivityIntent.putExtra("userid", userid);
                    UserSpaceActivityIntent.putExtra("username", username);
                    startActivity(UserSpaceActivityIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * This listener replaces the one set in setListener, so clicks on the paging icon never reach
     * onClick(View). The fragment passed in is the one shown or hidden.
     */
    private void addShowHideListener(int buttonId, final Fragment fragment) {
        // 获取布局上的按钮
        ImageView button = (ImageView) findViewById(buttonId);
        // 注册OnClickListener接口
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While totalCount is 0, before any count has arrived or when there are no
                // replies, the paging icon does nothing.
                if (totalCount != 0) {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    if (fragment.isHidden()) {
                        // The page list is built only on the first show. Later taps just show or
                        // hide the fragment.
                        if (isFirest) {
                            navs = new ArrayList<Integer>();
                            mNavigationFragment = (NavigationFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.fragment_navigation);
                            // Rounds up to whole pages. For example, 25 replies give 25/10+1 = 3
                            // pages, and 30 replies hit the exact-multiple case, giving 30/10 = 3.
                            int groupCount = totalCount / PAGE_SIZE + 1;
                            if (totalCount % PAGE_SIZE == 0) {
                                groupCount = totalCount / PAGE_SIZE;
                            }
                            for (int i = 1; i <= groupCount; i++) {
                                navs.add(i);
                            }
                            mNavigationFragment.setNavs(navs,
                                    TopicDetailActivity.this);
                            mNavigationFragment.setAdapter();
                            mNavigationFragment.setOnSelectorNavigationListener(TopicDetailActivity.this);
                            isFirest = false;
                        }
                        // Each tap flips the fragment between shown and hidden in one committed
                        // transaction.
                        ft.show(fragment);
                    } else {
                        ft.hide(fragment);
                    }
                    ft.commit();
                }
            }
        });
    }

    @Override
    public void selector(Integer i, int position) {
        // position is zero-based, so picking the third entry (position 2) loads page 3. topicType
        // is kept, so the current filter stays.
        pageIndex = position + 1;
        topicList.clear();
        replyAdapter.notifyDataSetChanged();
        new TopicReplyTask().execute();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The picker closes right after a choice. The list is already empty and waits for the new
        // page.
        ft.hide(fragment);
        ft.commit();
    }

    @Override
    public void onRefresh() {
        // Old rows stay visible until the new page arrives. TopicReplyTask clears them only on
        // success.
        isRefresh = true;
        pageIndex = 1;
        new TopicReplyTask().execute();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Forwarded so the list's own onScroll handling still runs even though this activity holds
        // the listener.
        lvTopic.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        lvTopic.onScrollStateChanged(view, scrollState);
        // Any non-idle state counts as scrolling. Only SCROLL_STATE_IDLE clears the flag.
        isScroll = true;
        if (scrollState == SCROLL_STATE_IDLE) {
            isScroll = false;
        }
        if (topicList.size() != 0) {
            // 数据已经全部加载，或数据为空时，或正在加载，不处理滚动事件
            boolean scrollEnd = false;
            try {
                // The list is at its end when the footer's position is the last visible one. Any
                // exception from the lookup is treated as not at the end.
                if (view.getPositionForView(footerView) == view
                        .getLastVisiblePosition())
                    scrollEnd = true;
            } catch (Exception e) {
                scrollEnd = false;
            }

            // The footer progress bar is visible only while a page loads, so this check stops a
            // second request while one is in flight. State 1 means the last page came back full.
            if (scrollEnd && curLvDataState == 1
                    && foot_progress.getVisibility() == View.GONE) {
                // pageIndex is advanced before the request. A failed load steps it back in
                // TopicReplyTask.
                pageIndex++;
                new TopicReplyTask().execute();
                foot_more.setText(R.string.load_ing);
                foot_progress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Blocks new requests while the screen is paused.
        isCanceled = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isCanceled = false;
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the login request sent from the reply icon.
        if (requestCode == 12 && resultCode == 6) {
            setResult(10);
            finish();
        } else if (resultCode == 6) {
            // Any other request returning 6 reopens this topic in a fresh instance. Only topicid
            // and userid are passed, so the new instance has no username or type extra.
            Intent intent = new Intent(TopicDetailActivity.this,
                    TopicDetailActivity.class);
            intent.putExtra("topicid", topicId);
            intent.putExtra("userid", userid);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity, and back() still runs after it, so
        // the home screen opening for "receiver" is kept.
        super.onBackPressed();
        back();
    }

    private void back() {
        // For "receiver" the home screen is started before this one finishes, so closing the topic
        // leads back to it.
        if ("receiver".equals(type)) {
            startActivity(new Intent(TopicDetailActivity.this, HomeActivity.class));
        }
        finish();
    }

    /**
     * 获取帖子信息类
     *
     */
    class GetTopicDetailTask extends AsyncTask<Integer, Void, List<Topic>> {

        @Override
        protected List<Topic> doInBackground(Integer... params) {
            List<Topic> list = null;
            if (!isCanceled) {
                // Sends the device id, topicId and the current user's getUserId_2 value. The
                // parameter names come from string resources.
                HashMap<String, Object> parms = new HashMap<String, Object>();
                parms.put(getString(R.string.ak), mApplication.getDeviceid());
                parms.put(getString(R.string.pp55), topicId);
                parms.put(getString(R.string.pp43), mApplication.getUserId_2());
                StringBuffer url = new StringBuffer();
                url.append(getString(R.string.myburl)).append(
                        getString(R.string.murl)).append(
                        getString(R.string.ss17)).append(
                        getString(R.string.sevtag1)).append(
                        getString(R.string.sevtag2));
                String result = null;

                try {
                    // A failed request leaves result null, so the task returns a null list and
                    // onPostExecute changes nothing.
                    result = HttpUtils.doPost(url.toString(), parms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Sets totalCount from this background thread, the same field
                        // TopicReplyTask writes.
                        totalCount = Integer.parseInt(jsonObject
                                .getString("totalCount"));
                        String jsonStr = jsonObject.getString("rows");
                        list = new Gson().fromJson(jsonStr,
                                new TypeToken<List<Topic>>() {
                                }.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Topic> list) {
            super.onPostExecute(list);
            if (list != null) {
                // The loop keeps the last row's userid and username. With a single row, that row
                // is the topic's.
                for (Topic topic : list) {
                    userid = topic.userid;
                    username = topic.username;
                }
            }
        }
    }

    /**
     * 获取帖子跟贴信息类
     *
     */
    class TopicReplyTask extends AsyncTask<Integer, Void, List<Topic>> {

        @Override
        protected List<Topic> doInBackground(Integer... params) {
            List<Topic> list = null;
            if (!isCanceled) {
                HashMap<String, Object> parms = new HashMap<String, Object>();
                parms.put(getString(R.string.ak), mApplication.getDeviceid());
                parms.put(getString(R.string.pp55), topicId);
                // pageIndex and topicType are read when the request is built on the background
                // thread, so it uses whatever the click handlers last set.
                parms.put(getString(R.string.pp52), pageIndex);
                parms.put(getString(R.string.pp53), PAGE_SIZE);
                parms.put(getString(R.string.pp56), topicType);
                StringBuffer url = new StringBuffer();
                url.append(getString(R.string.myburl)).append(
                        getString(R.string.murl)).append(
                        getString(R.string.ss62)).append(
                        getString(R.string.sevtag1)).append(
                        getString(R.string.sevtag2));
                String result = null;

                try {
                    result = HttpUtils.doPost(url.toString(), parms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        totalCount = Integer.parseInt(jsonObject
                                .getString("totalCount"));
                        String jsonStr = jsonObject.getString("rows");
                        list = new Gson().fromJson(jsonStr,
                                new TypeToken<List<Topic>>() {
                                }.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Topic> list) {
            super.onPostExecute(list);
            // Runs on success and on failure. Hiding the bar lets the next scroll to the footer
            // start a load.
            foot_progress.setVisibility(View.GONE);
            if (list != null) {
                if (isRefresh) {
                    lvTopic.onRefreshComplete(getString(R.string.pull_to_refresh_update) + DateUtil.getStringDate());
                    lvTopic.setSelection(0);
                    isRefresh = false;
                    // Clearing only after a successful refresh keeps the old rows when a refresh
                    // fails.
                    topicList.clear();
                }
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Only the first reply on page 1 gets a fixed label. Every other reply gets a
                    // floor number: on page 3, row index 4 gives 4 + 1 + (3-1)*10 = 25.
                    if (i == 0 && pageIndex == 1) {
                        map.put("site", "沙发");
                    } else {
                        map.put("site", getString(R.string.ISTR217, i + 1 + ((pageIndex - 1) * 10)));
                    }
                    // userid is the topic author as known at this moment. It can still be null if
                    // GetTopicDetailTask has not finished.
                    map.put("hostuserid", userid);
                    map.put("topicid", topicId);
                    map.put("referid", list.get(i).commentid);
                    map.put("title", list.get(i).title);
                    map.put("addtime", list.get(i).addtime);
                    map.put("userid", list.get(i).userid);
                    map.put("username", list.get(i).username);
                    map.put("face", list.get(i).face);
                    map.put("picaddr", list.get(i).picaddr);
                    map.put("content", list.get(i).content);
                    map.put("rolename", list.get(i).rolename);
                    map.put("count_view", list.get(i).count_view);
                    map.put("count_love", list.get(i).count_love);
                    map.put("city_name", list.get(i).city_name);
                    map.put("referusername", list.get(i).referusername);
                    map.put("refercontent", list.get(i).refercontent);
                    map.put("pic_bwidth", list.get(i).pic_bwidth);
                    map.put("pic_bheight", list.get(i).pic_bheight);
                    topicList.add(map);
                }
                replyAdapter.notifyDataSetChanged();
                // 列表状态：1 可加载更多，3 已全部加载，4 无数据
                if (topicList.size() == 0) {
                    curLvDataState = 4;
                    foot_more.setText(getString(R.string.load_empty));
                } else if (list.size() == 0 || list.size() < PAGE_SIZE) {
                    curLvDataState = 3;
                    foot_more.setText(getString(R.string.load_full));
                } else {
                    curLvDataState = 1;
                    foot_more.setText(getString(R.string.load_more));
                }
            } else {
                // 请求失败：结束刷新，退回页码，恢复底部文字
                if (isRefresh) {
                    lvTopic.onRefreshComplete(getString(R.string.ISTR242));
                    isRefresh = false;
                } else if (pageIndex > 1) {
                    pageIndex--;
                    foot_more.setText(R.string.load_more);
                }
                Toast.makeText(TopicDetailActivity.this, getString(R.string.ISTR242),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取帖子内容信息类
     *
     */
    class TopicTask extends AsyncTask<Integer, Void, List<Topic>> {
        @Override
        protected List<Topic> doInBackground(Integer... params) {
            // Unlike the other two tasks, this one does not check isCanceled. It always sends its
            // request, with only the device id and topicId.
            HashMap<String, Object> parms = new HashMap<String, Object>();
            parms.put(getString(R.string.ak), mApplication.getDeviceid());
            parms.put(getString(R.string.pp55), topicId);
            StringBuffer url = new StringBuffer();
            url.append(getString(R.string.myburl)).append(
                    getString(R.string.murl)).append(
                    getString(R.string.ss61)).append(
                    getString(R.string.sevtag1)).append(
                    getString(R.string.sevtag2));
            String result = null;
            try {
                result = HttpUtils.doPost(url.toString(), parms);
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Topic> list = null;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String jsonStr = jsonObject.getString("rows");
                    list = new Gson().fromJson(jsonStr,
                            new TypeToken<List<Topic>>() {
                            }.getType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Topic> list) {
            super.onPostExecute(list);
            // The loading overlay is hidden on both outcomes. On failure the header stays empty
            // and a toast is shown.
            llProgress.setVisibility(View.GONE);

            if (list == null || list.size() == 0) {
                Toast.makeText(TopicDetailActivity.this, "帖子不存在，或已被删除",
                        Toast.LENGTH_SHORT).show();
            } else {
                for (Topic topic : list) {
                    // An intent userid of "0" is replaced by the topic's author id. A null userid
                    // is left for GetTopicDetailTask.
                    if ("0".equals(userid)) {
                        userid = topic.userid;
                    }
                    title = topic.title;
                    tvTopicTitle.setText(title);
                    tvUserGrade.setText(topic.rolename);
                    tvUserName.setText(topic.username);
                    tvSendTime.setText(DateUtil.compareTime(topic.addtime));
                    // Replacing the two-marker sequences first turns "&R&&N&" into one line break
                    // instead of two. The single markers are replaced afterwards.
                    tvContent.setText(topic.content.replace("&R&&N&", "\r\n").replace("&N&&N&", "\r\n").replace("&R&", "\r\n").replace("&N&", "\r\n"));
                    tvSeat.setText("楼主");
                    tvBrowse.setText(getString(R.string.ISTR90, Integer.parseInt(topic.count_view)));
                    tvReplyCount.setText(getString(R.string.ISTR207, Integer.parseInt(topic.count_comment)));

                    String isTop = topic.istop;
                    String isposts = topic.isposts;
                    String xiegang = "/";
                    // Avatar and picture URLs share the imgurl and ss53 prefix. Each ends with its
                    // own subfolder and then the file name.
                    String getstr = new StringBuilder().append(getString(R.string.imgurl)).append(
                            getString(R.string.ss53)).append(xiegang)
                            .append(getString(R.string.ss60)).append(xiegang)
                            .toString();
                    String imageUrl = new StringBuilder().append(getstr)
                            .append(topic.face).toString();
                    // callback post-processes the avatar bitmap before it is shown.
                    mApplication.bitmapUtils.display(ivUserIcon, imageUrl, callback);

                    //获取帖子图片显示
                    String picaddr = topic.picaddr;
                    if (!"".equals(picaddr)) {
                        tvTopicImg.setVisibility(View.VISIBLE);
                        final ViewGroup.LayoutParams para = tvTopicImg.getLayoutParams();
                        DisplayMetrics metric = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                        final float width = metric.widthPixels;
                        float height = metric.heightPixels;
                        final float picWidth = Float.parseFloat(topic.pic_bwidth);
                        final float picHeight = Float.parseFloat(topic.pic_bheight);
                        // Screens wider than 480 px show the picture at its own pixel size.
                        // Smaller screens scale it: on a 480x800 screen, a 600x400 picture gets
                        // width 480*600/800 = 360 and height 400/600*360 = 240, which keeps the
                        // aspect ratio.
                        if (width > 480) {//大屏手机、平板电脑
                            para.width = (int) picWidth;
                            para.height = (int) picHeight;
                        } else { //中等手机，小屏手机
                            para.width = (int) (width * picWidth / height);
                            para.height = (int) ((picHeight / picWidth) * para.width);
                        }
                        tvTopicImg.setLayoutParams(para);
                        final String url = new StringBuffer().append(getString(R.string.imgurl)).append(
                                getString(R.string.ss53)).append(xiegang).append(
                                getString(R.string.ss65)).append(xiegang).append(picaddr).toString();
                        mApplication.bitmapUtils.display(tvTopicImg, url);

                        tvTopicImg.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                final View imgEntryView = LayoutInflater.from(
                                        TopicDetailActivity.this).inflate(
                                        R.layout.dialog_photo_entry, null);

                                final Dialog dialog = new Dialog(TopicDetailActivity.this,
                                        R.style.selectorDialog);
                                ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
                                ViewGroup.LayoutParams para = img.getLayoutParams();
                                // The enlarged copy fills the screen width at the picture's aspect
                                // ratio. For example, a width of 480 with a 600x400 picture gives
                                // height 480/600*400 = 320.
                                para.height = (int) (width / picWidth * picHeight);
                                para.width = ViewGroup.LayoutParams.FILL_PARENT;
                                img.setLayoutParams(para);
                                mApplication.bitmapUtils.display(img, url);
                                dialog.setContentView(imgEntryView);
                                dialog.show();
                                // Tapping anywhere on the enlarged view closes the dialog.
                                imgEntryView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.cancel();
                                    }
                                });
                            }
                        });
                    }
                    // Both flags non-"0" show both labels. Otherwise each flag sets its own label.
                    // When both are "0", the badge keeps its visibility from the layout.
                    if (!isTop.equals("0") && !isposts.equals("0")) {
                        tvGroupIsTop.setText("顶 精");
                        tvGroupIsTop.setVisibility(View.VISIBLE);
                    } else {
                        if (!isTop.equals("0")) {
                            tvGroupIsTop.setText("顶");
                            tvGroupIsTop.setVisibility(View.VISIBLE);
                        }
                        if (!isposts.equals("0")) {
                            tvGroupIsTop.setText("精");
                            tvGroupIsTop.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for the topic author's avatar.
     */
    BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
        @Override
        public void onLoadCompleted(ImageView container, String uri,
                                    Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Passes the bitmap through BitmapHelp.getBitmapByRoundBorder, sized from DIMEN_10PX,
            // before the default callback displays it.
            super.onLoadCompleted(container, uri, BitmapHelp.getBitmapByRoundBorder(bitmap, (int) getResources().getDimension(R.dimen.DIMEN_10PX)), config, from);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addActivity in onCreate, so AppManager stops tracking this screen when it is
        // destroyed.
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Handles the two buttons of the offline dialog shown in onCreate.
     */
    private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_NEGATIVE:
                    Intent netintent = new Intent(
                            "android.settings.WIRELESS_SETTINGS");
                    // The wireless settings screen is opened and this activity finishes right
                    // away, so it does not wait for the settings result.
                    startActivityForResult(netintent, 0);
                    finish();
                    break;
                case Dialog.BUTTON_POSITIVE:
                    finish();
                    break;
            }

        }

    };
}
