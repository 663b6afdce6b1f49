/*
 * ListView with a pull-down refresh header and a load-more footer, both driven from onTouchEvent.
 * Downward drags at the top grow the header container's height with damping. On release, a header
 * pulled past its full height starts a refresh, and a shorter one collapses. An upward drag at the
 * last row adds up distance, and releasing past 50 px triggers load-more. mPullRefreshing and
 * mPullLoading block a repeat trigger until the owner calls stopRefresh or stopLoadMore.
 */
package com.ixvono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbenex.cloudphone.R;

/**
 * 下拉刷新、上拉加载更多的 ListView
 * 固定带一个 header（下拉刷新），所以 OnItemClickListener 收到的 position 要减 1；
 * footer（加载更多）点击或在列表底部上拉松开时加载更多。
 */
public class XListView extends ListView {

	/**
	 * Each pixel of finger travel adds 1/1.8 px of header height, so a 90 px drag reveals 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离（px）松开加载更多

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContainer; // 下拉露出的高度设在这个容器上：header 本身的高度为 0 时，ListView 按其内容量
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	/**
	 * Read from the header content's layout; dragging past it arms the refresh, and a running
	 * refresh shows the header at this height.
	 */
	private int mHeaderViewHeight; // 刷新时 header 的高度
	private int mHeaderVisibleHeight = 0;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private float mPullUpDistance = 0;

	/**
	 * -1 means no gesture is being tracked; it is seeded by the first event of a touch and reset
	 * when the gesture ends.
	 */
	private float mLastY = -1;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlistview_header_container);
		View headerContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// Read from LayoutParams before any measure pass, so the content's height must be a fixed
		// size in the header layout.
		mHeaderViewHeight = headerContent.getLayoutParams().height;
		// The header row is added non-selectable and starts at height 0; what the user sees is set
		// through mHeaderContainer.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer row stays in the list, and only its content is hidden until
		// setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 是否可以加载更多，不可以时隐藏 footer
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling also clears mPullLoading, so a load still running is no longer tracked and a
		// later stopLoadMore does nothing.
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void stopRefresh() {
		// The guard makes extra calls harmless; the header then collapses at once to height 0,
		// with no animation.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderHeight(int height) {
		// Upward drags can push the computed height below zero, so it is clamped.
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		// Changes the params already on the container, so the inflated header layout must give it
		// LayoutParams.
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		switch (state) {
			case STATE_NORMAL:
				mHeaderProgressBar.setVisibility(View.INVISIBLE);
				mHeaderHintView.setText("下拉刷新");
				break;
			case STATE_READY:
				mHeaderProgressBar.setVisibility(View.INVISIBLE);
				mHeaderHintView.setText("松开刷新数据");
				break;
			case STATE_LOADING:
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				mHeaderHintView.setText("正在加载...");
				break;
		}
	}

	private void setFooterState(int state) {
		switch (state) {
			case STATE_NORMAL:
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterHintView.setText("查看更多");
				break;
			case STATE_READY:
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterHintView.setText("松开载入更多");
				break;
			case STATE_LOADING:
				mFooterProgressBar.setVisibility(View.VISIBLE);
				mFooterHintView.setText("正在加载...");
				break;
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		setHeaderHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Both the footer click and a long enough upward pull come through here. Loading is
		// refused while a load or a refresh runs, or while load-more is off.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event seen for a gesture is not ACTION_DOWN, this sets the start point so
		// that the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullUpDistance = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// rawY is measured on the screen, so the list's own scrolling does not change the
				// delta.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Example: with the header at 0, a move of +18 px gives height 10. Once the height
				// is above 0, upward moves keep shrinking it here even though deltaY is negative.
				if (!mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
					// 下拉显示 header
					setHeaderHeight((int) (mHeaderVisibleHeight + deltaY / OFFSET_RADIO));
					// Going above mHeaderViewHeight switches the hint to release-to-refresh, and
					// dropping back below switches it back.
					setHeaderState(mHeaderVisibleHeight > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
					// Keeps the list pinned to its top while the header grows.
					setSelection(0);
				} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
						&& deltaY < 0) {
					// 在底部上拉
					mPullUpDistance -= deltaY;
					setFooterState(mPullUpDistance > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
				}
				break;
			// Every other action ends the gesture here, including ACTION_UP, ACTION_CANCEL and
			// extra-pointer events, so any of them can start a refresh or load.
			default:
				mLastY = -1;
				if (!mPullRefreshing && mHeaderVisibleHeight > 0) {
					// Releasing past full height starts a refresh, which sets the header to
					// mHeaderViewHeight; anything shorter collapses it.
					if (mHeaderVisibleHeight > mHeaderViewHeight) {
						startRefresh();
					} else {
						setHeaderHeight(0);
					}
				}
				// Only a release after more than 50 px of upward travel triggers loading, and
				// startLoadMore still checks the flags.
				if (mPullUpDistance > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mPullUpDistance = 0;
				break;
		}
		// The event is always passed on, so normal scrolling and item clicks keep working while
		// pull state is tracked.
		return super.onTouchEvent(ev);
	}
}
