package cn.gc.popgame.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.gc.popgame.R;

/**
 * ListView that loads more at the bottom. A footer button shows while the screen reports more
 * data (setHasMore) and the bottom style is on; a click shows the loading text and calls the
 * bottom listener, and onBottomComplete puts the footer back to its idle text, or hides it when
 * there is no more.
 */
public class DropDownListView extends ListView {

	private boolean isOnBottomStyle = true;
	// No footer shows until a screen reports more data.
	private boolean hasMore = false;
	private boolean isOnBottomLoading = false;
	private View.OnClickListener onBottomListener;
	private Button footerButton;

	public DropDownListView(Context context) {
		super(context);
		initFooter(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	/**
	 * The button sits in a wrapping layout, so hiding the button leaves a footer of no height. The
	 * footer is not selectable, so it never reaches the screens' item click listeners.
	 */
	private void initFooter(Context context) {
		LinearLayout footerLayout = new LinearLayout(context);
		footerButton = new Button(context);
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBottom();
			}
		});
		footerLayout.addView(footerButton, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerLayout, null, false);
		updateFooter();
	}

	private void onBottom() {
		if (isOnBottomStyle && hasMore && !isOnBottomLoading && onBottomListener != null) {
			isOnBottomLoading = true;
			footerButton.setText(R.string.drop_down_list_footer_loading_text);
			footerButton.setEnabled(false);
			onBottomListener.onClick(footerButton);
		}
	}

	private void updateFooter() {
		if (isOnBottomStyle && hasMore) {
			footerButton.setText(R.string.drop_down_list_footer_default_text);
			footerButton.setEnabled(true);
			footerButton.setVisibility(View.VISIBLE);
		} else {
			footerButton.setVisibility(View.GONE);
		}
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
		if (!isOnBottomLoading) {
			updateFooter();
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * Ends a bottom load: the footer shows its idle text while there is more, else it hides.
	 */
	public void onBottomComplete() {
		isOnBottomLoading = false;
		updateFooter();
	}

	/**
	 * false turns the bottom loader off: the footer hides and clicks load nothing.
	 */
	public void setOnBottomStyle(boolean isOnBottomStyle) {
		this.isOnBottomStyle = isOnBottomStyle;
		updateFooter();
	}
}
