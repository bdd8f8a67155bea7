/*
 * Loads article categories in the background and shows them as tabs over a ViewPager. init shows
 * the loading overlay and starts GetArticleCategoryThread, which reports to UIHandler. On code 0
 * the handler stores the list, fades the overlay after 500 ms and sets tab visibility. It then
 * posts a delayed message that builds the adapter and links the tab strip. A request failure or a
 * non-zero code shows the failed overlay, and tapping that overlay retries. Page-change events
 * from the pager are forwarded to the tab strip.
 */
package com.ralsavo.guanjia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.adapter.ArticleCategoryAdapter;
import com.ralsavo.guanjia.bean.ArticleCategoryInfo;
import com.ralsavo.guanjia.bean.GetArticleCategoryResult;
import com.ralsavo.guanjia.component.sliding.PagerSlidingTabStrip;
import com.ralsavo.guanjia.thread.GetArticleCategoryThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章分类页
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**===================变量==================*/
    private View view;                                                                  // view
    /**
     * Assigned in onAttach and used only as the context for toasts.
     */
    private Activity myActivity;                                                        // 用于fragment的上下文
    private PagerSlidingTabStrip psTags;
    private ViewPager vpContent;
    private ArticleCategoryAdapter myAdapter;
    private RelativeLayout rlLoading;
    private RelativeLayout rlLoadingFailed;
    private ImageView vDivision2;

    /**
     * Recorded by setIsShow; none of this fragment's shown logic reads it.
     */
    private boolean isShow = false;                                                     // fragment是否处于显示状态
    private UIHandler myHandler = new UIHandler();                                      // UI线程
    /**
     * Replaced by the success handler; a null list from the server becomes an empty list, so later
     * size checks never see null.
     */
    private List<ArticleCategoryInfo> articleCategoryInfos = new ArrayList<ArticleCategoryInfo>();

    // 记录fragment是否显示
    @Override
    public void setIsShow(boolean _isShow)
    {
        super.setIsShow(_isShow);
        isShow = _isShow;
    }

    // Fragment与Activity发生关联时调用
    @Override
    public void onAttach(Activity _activity)
    {
        super.onAttach(_activity);
        // 用于赋值fragment的上下文
        myActivity = _activity;
    }

    // 用于处理fragment布局
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
    {
        view = _inflater.inflate(R.layout.layout_fragment_service,_container,false);// 渲染布局并赋值

        init();                                                                     // 初始化相关事件
        return view;
    }


    private void init()
    {
        psTags = (PagerSlidingTabStrip) view.findViewById(R.id.show_tabs);
        vpContent = (ViewPager) view.findViewById(R.id.vp_content);
        rlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        rlLoadingFailed = (RelativeLayout) view.findViewById(R.id.rl_loading_failed);
        vDivision2 = (ImageView) view.findViewById(R.id.division_2);

        // The loading overlay has a listener but no case in onClick. Registering it makes the
        // overlay clickable, so taps stop there instead of reaching the views beneath.
        rlLoading.setOnClickListener(this);
        rlLoadingFailed.setOnClickListener(this);

        // The overlay is visible before the request starts, and every handler outcome hides it
        // again.
        rlLoading.setVisibility(View.VISIBLE);
        getArticleCategory();
    }

    @Override
    public void onClick(View _v)
    {
        switch (_v.getId())
        {
            case R.id.rl_loading_failed://加载失败，重新加载
            {
                // A retry swaps the failed overlay for the loading one and repeats the request,
                // leaving the earlier list and tabs as they are until new data arrives.
                rlLoadingFailed.setVisibility(View.GONE);
                rlLoading.setVisibility(View.VISIBLE);
                getArticleCategory();
            }
            break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // All three page callbacks are passed straight through so the strip's indicator and
        // selected tab follow the pager.
        psTags.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        psTags.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        psTags.onPageSelected(position);
    }

    private void getArticleCategory()
    {
        GetArticleCategoryThread thread = new GetArticleCategoryThread(myHandler);
        thread.start();
    }

    public void setTabsStyle(){
        // Zero or one category hides the tab strip and its divider; two or more show them. For
        // example, a list of 1 hides both, and a list of 3 shows both.
        if(articleCategoryInfos!=null && articleCategoryInfos.size()!=0){
            if(articleCategoryInfos.size()==1){
                psTags.setVisibility(View.GONE);
                vDivision2.setVisibility(View.GONE);
            }else {
                psTags.setVisibility(View.VISIBLE);
                vDivision2.setVisibility(View.VISIBLE);
            }
        }else {
            psTags.setVisibility(View.GONE);
            vDivision2.setVisibility(View.GONE);
        }
    }

    private void bindPager()
    {
        // A new adapter is built from the list current at bind time, so each successful load
        // rebuilds the pages.
        myAdapter = new ArticleCategoryAdapter    (getChildFragmentManager(), articleCategoryInfos);
        // The number of pages kept alive off screen comes from the adapter.
        vpContent.setOffscreenPageLimit(myAdapter.getCacheCount());             // 设置缓存页数
        vpContent.setAdapter(myAdapter);
        // This fragment receives page events and forwards them to psTags.
        vpContent.setOnPageChangeListener(this);                                            // 监听翻页动作
    }

    private void setupTabs()
    {
        // 其他属性
        psTags.setShouldExpand(true);                                                       // 设置Tab是自动填充满屏幕的
        psTags.setIndicatorColorResource(R.color.bg_theme);                                 // 设置指示器颜色
        psTags.setUnderlineColorResource(R.color.bg_body);                             // 设置底部分隔线颜色
        psTags.setCheckedTextColorResource(R.color.bg_title_text);                          // 设置点击按钮的字体颜色
        // tab标签栏关联Pager，同时刷新tab标签
        psTags.setViewPager(vpContent);
    }

    /**
     * The pager must get its adapter before the strip is linked, so the strip reads the pages when
     * it builds its tabs.
     */
    public void bindTabData() {
        bindPager();
        setupTabs();
    }

    /**===================handler==================*/
    class UIHandler extends Handler
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            // Same dispatch order as in ProductFragment: the base handling runs before the switch.
            super.dispatchMessage(msg);
            switch(msg.what)
            {
                // 获取文章分类成功
                case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_SUCCESSED:
                {
                    String ret = (String) msg.obj;
                    GetArticleCategoryResult result = new Gson().fromJson(ret,GetArticleCategoryResult.class);
                    // A non-zero code is treated like a failed request, except that a non-empty
                    // server message is also shown as a toast.
                    if (result.getCode() == 0)
                    {
                        //渐变效果
                        rlLoading.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after success: a fade from fully opaque to
                                // transparent over 1000 ms. GONE is set right after the animation
                                // is attached.
                                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                                alpha.setDuration(1000);
                                alpha.start();
                                rlLoading.setAnimation(alpha);
                                rlLoading.setVisibility(View.GONE);
                            }
                        }, 500);
                        // The field is reassigned, so any adapter built from the earlier list
                        // keeps that earlier list.
                        articleCategoryInfos = result.getList();
                        if(articleCategoryInfos==null){
                            articleCategoryInfos = new ArrayList<ArticleCategoryInfo>();
                        }
                        setTabsStyle();
                        // Binding is deferred 500 ms through this same handler and arrives as the
                        // HANDLER_MESSAGE_DELAYED case below.
                        myHandler.sendEmptyMessageDelayed(GlobalVarUtil.HANDLER_MESSAGE_DELAYED, 500);
                    }else {
                        rlLoadingFailed.setVisibility(View.VISIBLE);
                        rlLoading.setVisibility(View.GONE);
                        if(!StringOperate.isEmpty(result.getMsg())) {
                            ViewUtil.showShortToast(myActivity, result.getMsg());
                        }
                    }
                }
                break;
                // 获取文章分类失败
                case GlobalVarUtil.HANDLER_MEDDAGE_GET_ARTICLE_CATEGORY_FAILLED:
                {
                    // A request failure shows the retry overlay without any toast.
                    rlLoadingFailed.setVisibility(View.VISIBLE);
                    rlLoading.setVisibility(View.GONE);
                }
                break;
                // 绑定tab
                case GlobalVarUtil.HANDLER_MESSAGE_DELAYED:
                {
                    // The fragment may have been detached during the delay;
                    // getChildFragmentManager needs the fragment to be attached.
                    if (isAdded()) {
                        bindTabData();
                    }
                }break;
            }
        }
    }
}
