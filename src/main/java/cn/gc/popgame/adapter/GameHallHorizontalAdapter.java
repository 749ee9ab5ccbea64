/*
 * Turns a list of game-hall beans into Gallery rows. Two strings fixed at construction pick each
 * row's layout and click target: the state ("1" for RecommendTwoChildBean items, "2" for
 * RankingChildBean items) and the type ("1" to "5"). getView dispatches through openWindows or
 * openWindows2 to an inflate-or-reuse builder. Each builder sizes the image from GcScreen and
 * hands off to setData, which fills picture, text and stars and then attaches the click listener
 * through setButClick. Image requests go through the shared Universal Image Loader, gated by map
 * and isLoadAll. The whole list is replaced through addObject.
 */
package cn.gc.popgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gc.popgame.R;
import cn.gc.popgame.beans.RankingChildBean;
import cn.gc.popgame.beans.RecommendTwoChildBean;
import cn.gc.popgame.tools.screen.GcScreen;
import cn.gc.popgame.tools.sharedata.ShareData;
import cn.gc.popgame.ui.activity.GameDetailInfoActivity;
import cn.gc.popgame.ui.activity.GameHall;
import cn.gc.popgame.ui.activity.GiftPackageListActivity;
import cn.gc.popgame.ui.activity.GiftsPackageActivity;
import cn.gc.popgame.ui.activity.SpecialListActivity;
import cn.gc.popgame.ui.view.CustomDialog;
import cn.gc.popgame.utils.StarUtils;
import cn.gc.popgame.utils.UtilTools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameHallHorizontalAdapter extends BaseAdapter {
	private Context context;
	/** * 数据源 */
	private List<Object> mData;
	/**
	 * Holds at most the first three items, whose picture URLs are the only ones loadCurrent will
	 * record in map.
	 */
	private List<Object> loadData = new ArrayList<Object>();
	/**
	 * Item kind for the whole adapter: "1" means mData holds RecommendTwoChildBean, "2" means
	 * RankingChildBean; any other value makes getView return convertView unchanged.
	 */
	private String mStates;
	/**
	 * Set of picture URLs already recorded by loadCurrent, keyed and valued by the same URL; its
	 * size gates which branch displayImageView takes.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private String mTitleName;
	private String[] type = { "5", "4", "3", "2", "1" };
	/**
	 * Layout and click kind for the whole adapter; because it never changes after construction,
	 * every recycled row carries the holder class its builder created.
	 */
	private String mType;
	/**
	 * Once true, displayImageView loads images without a listener for rows bound after map has
	 * three entries.
	 */
	private boolean isLoadAll = false;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Built once in initImageLoader and passed to every displayImage call.
	 */
	public DisplayImageOptions options;

	/**
	 * Stores the state and type that steer every later dispatch and binds the image loader. When
	 * mData holds more than three items, the trimming step copies indexes 0 to 2 into loadData,
	 * and the return leaves the constructor once index 3 is reached.
	 */
	public GameHallHorizontalAdapter(Context context, String type,
			String states, String tiTleName) {
		this.context = context;
		mData = new ArrayList<Object>();
		this.mType = type;
		this.mStates = states;
		this.mTitleName = tiTleName;
		inflater = LayoutInflater.from(context);
		ShareData.init(context);
		initImageLoader(2);
		if (mStates.equals("1")) {
			if (mData.size() > 3) {
				for (int i = 0; i < mData.size(); i++) {
					RecommendTwoChildBean bean = (RecommendTwoChildBean) mData
							.get(i);
					if (i < 3) {
						loadData.add(bean);
					} else {
						return;
					}
				}
			}
		} else if (mStates.equals("2")) {
			if (mData.size() > 3) {
				for (int i = 0; i < mData.size(); i++) {
					RankingChildBean bean = (RankingChildBean) mData.get(i);
					if (i < 3) {
						loadData.add(bean);
					} else {
						return;
					}
				}
			}
		}
	}

	/** * 返回Item数 */
	@Override
	public int getCount() {
		// The count follows mData only; loadData and map do not change how many rows the list
		// shows.
		return mData.size();
	}

	/** * 返回某个位置的数据 */
	@Override
	public Object getItem(int location) {
		return mData.get(location);
	}

	/** * 返回某个位置的数据id */
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever addObject swaps the list.
		return position;
	}

	/**
	 * Replaces mData with the given object, which must be a List of the bean class matching
	 * mStates, or the cast in getView fails. The cast is unchecked, so a non-List throws here;
	 * loadData, map and isLoadAll are left as they are.
	 */
	public void addObject(Object data) {
		mData = (List<Object>) data;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		// The state picks the bean class and builder family; the casts assume every element of
		// mData matches that state.
		if (mStates.equals("1")) {
			RecommendTwoChildBean bean = (RecommendTwoChildBean) mData
					.get(location);
			convertView = openWindows(mType, convertView, bean, location);
		} else if (mStates.equals("2")) {
			RankingChildBean bean = (RankingChildBean) mData.get(location);
			convertView = openWindows2(mType, convertView, bean, location);
		}
		return convertView;
	}

	private void initImageLoader(int arg) {
		imageLoader = ImageLoader.getInstance();
		options = getDisplayImageOptions();
	}

	/**
	 * Types "1", "2" and "4" share the two-text layout, "3" uses the star layout, and "5" uses the
	 * image-only layout; any other type returns null.
	 */
	private View openWindows(String type, View convertView,
			RecommendTwoChildBean bean, int postion) {
		View v = null;
		if (type.equals("1")) {
			v = getView1(convertView, bean, postion);
		} else if (type.equals("2")) {
			v = getView1(convertView, bean, postion);
		} else if (type.equals("3")) {
			v = getView(convertView, bean, postion);
		} else if (type.equals("4")) {
			v = getView1(convertView, bean, postion);
		} else if (type.equals("5")) {
			v = getView2(convertView, bean, postion);
		}
		return v;
	}

	/** * 部分排行使用 */
	private View openWindows2(String type, View convertView,
			RankingChildBean bean, int postion) {
		// Only type "1" has a ranking layout; for other types v stays null and getView passes that
		// back to the list.
		View v = null;
		if (type.equals("1")) {
			v = getView3(convertView, bean, postion);
		}
		return v;
	}

	/**
	 * Builds the star row used by type "3" with ViewHolder2, whose stars list lets setData swap
	 * star views on reuse. Unlike getView1, the Gallery layout params are set on every bind, not
	 * only at inflation.
	 */
	private View getView(View convertView, RecommendTwoChildBean bean,
			int postion) {
		final ViewHolder2 holder;
		// 优化
		if (convertView == null) {
			holder = new ViewHolder2();
			// 获得容器
			convertView = inflater.inflate(R.layout.choice_item_view, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.choice_mall_imageview);
			holder.text = (TextView) convertView
					.findViewById(R.id.choice_small_textview);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.choice_small_linearlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}
		// screen[0] and screen[1] become the image width and height below, so every image in this
		// layout gets the same fixed size.
		int[] screen = GcScreen.getGcScreen(context).selectView(2, null);

		convertView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
				screen[0], screen[1]));
		setData(mType, convertView, holder, bean, postion);
		return convertView;
	}

	/**
	 * Builds the two-text row for recommend types "1", "2" and "4" with ViewHolder1: picture,
	 * shortened name, and category.
	 */
	private View getView1(View convertView, RecommendTwoChildBean bean,
			int postion) {
		final ViewHolder1 holder;
		// 优化
		if (convertView == null) {
			holder = new ViewHolder1();
			// 获得容器
			convertView = inflater.inflate(R.layout.choice_item_view2, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.choice_mall_imageview1);
			holder.text = (TextView) convertView
					.findViewById(R.id.choice_small_textview2);
			holder.text1 = (TextView) convertView
					.findViewById(R.id.choice_small_textview3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		int[] screen = GcScreen.getGcScreen(context).selectView(3, null);

		holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
				screen[0], screen[1]));
		// setData casts the holder back to ViewHolder1, so this builder and the type branch in
		// setData must stay paired.
		setData(mType, convertView, holder, bean, postion);
		return convertView;
	}

	/**
	 * Builds the image-only row for type "5". It reuses choice_item_view but with the plain
	 * ViewHolder, and hides the layout that holds stars in type "3".
	 */
	private View getView2(View convertView, RecommendTwoChildBean bean,
			int postion) {
		final ViewHolder holder;
		// 优化
		if (convertView == null) {
			holder = new ViewHolder();
			// 获得容器
			convertView = inflater.inflate(R.layout.choice_item_view, null);
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.choice_mall_imageview);
			holder.text = (TextView) convertView
					.findViewById(R.id.choice_small_textview);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.choice_small_linearlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int[] screen = GcScreen.getGcScreen(context).selectView(2, null);

		holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
				screen[0], screen[1]));
		// The layout is hidden here and again in setData, so the row shows only the picture.
		holder.layout.setVisibility(View.GONE);
		setData(mType, convertView, holder, bean, postion);
		return convertView;
	}

	/** * 部分排行使用 */
	private View getView3(View convertView, RankingChildBean bean, int postion) {
		// Same two-text row as getView1 but bound to a RankingChildBean; setData adds the rank
		// number in front of the name.
		final ViewHolder1 holder;
		// 优化
		if (convertView == null) {
			holder = new ViewHolder1();
			// 获得容器
			convertView = inflater.inflate(R.layout.choice_item_view2, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.imageview = (ImageView) convertView
					.findViewById(R.id.choice_mall_imageview1);
			holder.text = (TextView) convertView
					.findViewById(R.id.choice_small_textview2);
			holder.text1 = (TextView) convertView
					.findViewById(R.id.choice_small_textview3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		int[] screen = GcScreen.getGcScreen(context).selectView(3, null);

		holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.imageview.setLayoutParams(new RelativeLayout.LayoutParams(
				screen[0], screen[1]));
		setData(mType, convertView, holder, bean, postion);
		return convertView;
	}

	private void setData(String type, View v, Object obj, Object bean,
			int postion) {
		// Chooses holder and bean casts from type and mStates together. Each branch must match the
		// holder class the builder created, or the cast throws.
		if (type.equals("1") || type.equals("2") || type.equals("4")) {
			if (mStates.equals("1")) {
				final ViewHolder1 holder = (ViewHolder1) obj;
				final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
				displayImageView(beandata.getPic_url(), holder.imageview);
				holder.text.setText(namechage(beandata.getName()));
				holder.text1.setText(beandata.getCate());
				setButClick(type, holder, beandata);
			} else if (mStates.equals("2")) {
				final ViewHolder1 holder = (ViewHolder1) obj;
				final RankingChildBean beandata = (RankingChildBean) bean;
				displayImageView(beandata.getPic_url(), holder.imageview);
				// Rank is position plus one, e.g. position 0 with name "Tetris Blast" shows
				// "1.Tetr...".
				holder.text.setText((postion + 1) + "."
						+ namechage(beandata.getName()));
				holder.text1.setText(beandata.getCate());
				setButClick(type, holder, beandata);
			}
		} else if (type.equals("3")) {
			final ViewHolder2 holder = (ViewHolder2) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			displayImageView(beandata.getPic_url(), holder.imageview);
			holder.text.setText(namechage(beandata.getName()));
			// getStar must be a decimal integer string; anything else makes parseInt throw and the
			// row fails to bind.
			StarUtils starUtils = new StarUtils(
					Integer.parseInt(beandata.getStar()), context);
			int num = Integer.parseInt(beandata.getStar());
			List<ImageView> list = starUtils.getStar(num);
			// Each bind replaces the star views in holder.layout.
			for (ImageView star : holder.stars) {
				holder.layout.removeView(star);
			}
			// Tracking the stars added lets a recycled row remove exactly the views the previous
			// bind added and leave the rest of holder.layout intact.
			holder.stars.clear();
			for (ImageView imageView : list) {
				holder.layout.addView(imageView);
				holder.stars.add(imageView);
			}
			setButClick(type, holder, beandata);
		} else if (type.equals("5")) {
			final ViewHolder holder = (ViewHolder) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			displayImageView(beandata.getPic_url(), holder.imageview);
			holder.layout.setVisibility(View.GONE);
			setButClick(type, holder, beandata);
		}

	}

	/** * * @param picUrl * @param view * 加载图片 */
	private void displayImageView(String picUrl, final ImageView view) {
		// While fewer than three URLs are recorded, each load carries a listener that reports back
		// through loadCurrent. After that, a load happens only once isLoadAll is set; until then
		// no image request is made for the view.
		if (map.size() < 3) {
			imageLoader.displayImage(picUrl, view, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// Failure, completion and cancellation all count as finished, so an
							// unreachable picture still advances the count.
							loadCurrent(arg0);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							loadCurrent(arg0);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							loadCurrent(arg0);
						}
					});
		} else if (isLoadAll) {
			// No listener here, so loads in this branch no longer touch map or isLoadAll.
			imageLoader.displayImage(picUrl, view, options);
		}
	}

	/** * 加载数据判断 */
	private void loadCurrent(String currenturl) {
		// A URL is recorded only if it equals the picture URL of an entry in loadData, so other
		// rows' callbacks never raise the count.
		if (mStates.equals("1")) {
			if (map.size() < 3) {
				for (int i = 0; i < loadData.size(); i++) {
					if (((RecommendTwoChildBean) loadData.get(i)).getPic_url()
							.equals(currenturl)) {
						// A URL that finishes twice is kept once, so map.size() counts distinct
						// URLs.
						if (map.get(currenturl) == null) {
							map.put(currenturl, currenturl);
						}
					}
				}
			} else if (map.size() >= 3) {
				// Reached only by a callback that arrives after map already holds three URLs; the
				// same callback that adds the third does not set the flag.
				isLoadAll = true;
				// Forces every visible row to rebind, so displayImageView now takes the isLoadAll
				// branch for rows left without an image.
				this.notifyDataSetChanged();
			}
		} else if (mStates.equals("2")) {
			if (map.size() < 3) {
				for (int i = 0; i < loadData.size(); i++) {
					if (((RankingChildBean) loadData.get(i)).getPic_url()
							.equals(currenturl)) {
						if (map.get(currenturl) == null) {
							map.put(currenturl, currenturl);
						}
					}
				}
			} else if (map.size() >= 3) {
				isLoadAll = true;
				this.notifyDataSetChanged();
			}
		}
	}

	/** * 点击事件 */

	private void setButClick(String type, Object obj, Object bean) {
		// Routes to the click wiring for the current type; an unknown type leaves the image with
		// no new listener, and a recycled one keeps its old listener.
		if (type.equals("1")) {
			setOneClick(type, obj, bean);
		} else if (type.equals("2")) {
			setTwoClick(type, obj, bean);
		} else if (type.equals("3")) {
			setThreeClick(type, obj, bean);
		} else if (type.equals("4")) {
			setFourClick(type, obj, bean);
		} else if (type.equals("5")) {
			setFiveClick(type, obj, bean);
		}
	}

	/**
	 * Type "1": a click opens GameDetailInfoActivity with the bean id under "id", for either
	 * state.
	 */
	private void setOneClick(String type, Object obj, Object bean) {
		if (mStates.equals("1")) {
			final ViewHolder1 holder = (ViewHolder1) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						// Every handler casts context to GameHall, so the adapter must be built
						// with that activity as its context. Without a network, the settings
						// dialog is shown instead.
						Intent intent = new Intent(context,
								GameDetailInfoActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		} else if (mStates.equals("2")) {
			final ViewHolder1 holder = (ViewHolder1) obj;
			final RankingChildBean beandata = (RankingChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GameDetailInfoActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		}

	}

	/**
	 * Type "2": same check and id extra as type "1", but the target is GiftsPackageActivity.
	 */
	private void setTwoClick(String type, Object obj, Object bean) {
		if (mStates.equals("1")) {
			final ViewHolder1 holder = (ViewHolder1) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GiftsPackageActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		} else if (mStates.equals("2")) {
			final ViewHolder1 holder = (ViewHolder1) obj;
			final RankingChildBean beandata = (RankingChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GiftsPackageActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		}

	}

	/**
	 * Type "3" exists only for recommend items, so only state "1" gets a listener here.
	 */
	private void setThreeClick(String type, Object obj, Object bean) {
		if (mStates.equals("1")) {
			final ViewHolder2 holder = (ViewHolder2) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GameDetailInfoActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		}
	}

	/**
	 * Type "4" opens the same detail page as type "1", with the same "id" extra.
	 */
	private void setFourClick(String type, Object obj, Object bean) {
		if (mStates.equals("1")) {
			final ViewHolder1 holder = (ViewHolder1) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GameDetailInfoActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		} else if (mStates.equals("2")) {
			final ViewHolder1 holder = (ViewHolder1) obj;
			final RankingChildBean beandata = (RankingChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GameDetailInfoActivity.class);
						intent.putExtra("id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		}
	}

	/**
	 * Type "5" uses the extra "special_id": recommend items open SpecialListActivity, and ranking
	 * items open GiftPackageListActivity with the category added under "cate".
	 */
	private void setFiveClick(String type, Object obj, Object bean) {
		if (mStates.equals("1")) {
			final ViewHolder holder = (ViewHolder) obj;
			final RecommendTwoChildBean beandata = (RecommendTwoChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								SpecialListActivity.class);
						intent.putExtra("special_id", beandata.getId());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		} else if (mStates.equals("2")) {
			final ViewHolder holder = (ViewHolder) obj;
			final RankingChildBean beandata = (RankingChildBean) bean;
			holder.imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UtilTools.isOpenNetwork(context)) {
						Intent intent = new Intent(context,
								GiftPackageListActivity.class);
						intent.putExtra("special_id", beandata.getId());
						intent.putExtra("cate", beandata.getCate());
						((GameHall) context).startActivity(intent);
					} else {
						netViewShow();
					}
				}
			});
		}
	}

	/**
	 * Holder for the image-only type "5" row; the text field is found but setData never fills it.
	 */
	class ViewHolder {
		ImageView imageview;
		TextView text;
		LinearLayout layout;

	}

	/**
	 * Holder for the picture-and-two-texts rows built by getView1 and getView3.
	 */
	class ViewHolder1 {
		ImageView imageview;
		TextView text;
		TextView text1;

	}

	/**
	 * Holder for the type "3" star row; the stars list is owned per row and lives as long as the
	 * recycled view.
	 */
	class ViewHolder2 {
		ImageView imageview;
		TextView text;
		LinearLayout layout;
		/**
		 * Star views currently added to layout, kept so the next bind can remove them.
		 */
		List<ImageView> stars = new ArrayList<ImageView>();

	}

	/**
	 * Cached-on-disc options that also read EXIF orientation; no placeholder or fallback image is
	 * set, so a row shows whatever its ImageView already had until the load completes.
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheOnDisc(true);
		builder.considerExifParams(true);
		DisplayImageOptions options = builder.build();
		return options;
	}

	/** * 名称截取 */
	public String namechage(String str) {
		// Names longer than five characters are cut to their first four plus "...", e.g. "Angry
		// Birds" becomes "Angr..."; a five-character name stays whole. A null name throws inside
		// the try, gets its stack trace printed, and comes back as null.
		try {
			if (str.length() > 5) {
				String ss = str.substring(0, 4);
				ss = ss + "...";
				str = ss;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Shows the shared network-settings dialog; the callback is empty, so nothing in the adapter
	 * reacts when the dialog closes.
	 */
	private void netViewShow() {
		UtilTools.createDialogToSettingNetWork(context, new CustomDialog.CallBackListener() {
			@Override
			public void callBack() {
			}
		});
	}

}
