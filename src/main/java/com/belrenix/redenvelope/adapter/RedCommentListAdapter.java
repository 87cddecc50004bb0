/*
 * Feeds a list of comments in which row 0 is an editable compose area and the later rows show
 * posted comments. The first list element serves as the draft: a text watcher copies typed text
 * into that Comment, and the publish button reads it back, rejects empty content with a toast and
 * otherwise calls the registered ICommentListener. The other rows show name, content, formatted
 * time and an avatar loaded through ImageLoader, with a section title only on row 1. The compose
 * view is inflated once and kept in a field, so its draft text and watcher survive scrolling.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.entity.Comment;
import com.belrenix.redenvelope.loadimage.ImageLoader;
import com.belrenix.redenvelope.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RedCommentListAdapter extends BaseAdapter {
	private List<Comment> list;
	/**
	 * The single compose-row view used for position 0 whatever convertView is passed; it is tagged
	 * with a HolderTop.
	 */
	private View mViewTopDetail = null;
	private Context context;
	private ImageLoader mImagelLoader = null;
	private ICommentListener mListener = null;

	public RedCommentListAdapter(Context context, List<Comment> list) {
		this.list = list;
		this.context = context;
		mImagelLoader = new ImageLoader(context);
	}

	public void setListener(ICommentListener listener) {
		mListener = listener;
	}

	/**
	 * This only swaps the reference, so rows show the new data after notifyDataSetChanged, and
	 * element 0 must again be the draft entry.
	 */
	public void setDataList(List<Comment> datalist) {
		this.list = datalist;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final Comment record = list.get(position);
		if (position == 0) {
			final HolderTop holderTop;
			if (mViewTopDetail == null) {
				holderTop = new HolderTop();
				mViewTopDetail = LayoutInflater.from(context).inflate(R.layout.adapter_red_comment_top_item_view, null);
				holderTop.etComment = (EditText) mViewTopDetail.findViewById(R.id.et_comment_content);
				holderTop.btnPublishComment = (Button) mViewTopDetail.findViewById(R.id.btn_publish_comment);
				mViewTopDetail.setTag(holderTop);
			} else {
				holderTop = (HolderTop) mViewTopDetail.getTag();
			}

			// Detaching the previous watcher before setText stops setText from firing it, which
			// would otherwise write this text into the Comment that watcher captured.
			if (holderTop.watcher != null) {
				holderTop.etComment.removeTextChangedListener(holderTop.watcher);
			}
			holderTop.etComment.setText(record.getContent());
			holderTop.etComment.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Keep enclosing scrollable parents from stealing the touch while editing
					ViewParent parent = v.getParent();
					while (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
						parent = parent.getParent();
					}
					// Returning false leaves the event to the EditText, so focus and cursor
					// handling still work.
					return false;
				}
			});
			// A new watcher is built on each bind and captures the current record, so typing
			// always updates whichever Comment is at position 0 now.
			holderTop.watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					record.setContent(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			};
			holderTop.etComment.addTextChangedListener(holderTop.watcher);
			holderTop.btnPublishComment.setOnClickListener(mCommentOnClickListener);
			view = mViewTopDetail;

		} else {
			final Holder holder;
			// The tag check rejects the cached compose view if the list offers it back as
			// convertView, because that view carries a HolderTop, not a Holder.
			if (convertView != null && (convertView.getTag() instanceof Holder)) {
				holder = (Holder) convertView.getTag();
				view = convertView;
			} else {

				view = LayoutInflater.from(context).inflate(R.layout.adapter_red_comment_item_view, null);
				holder = new Holder();
				holder.tvName = (TextView) view.findViewById(R.id.tv_name);
				holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
				holder.tvtime = (TextView) view.findViewById(R.id.tv_time);
				holder.ivLogoHead = (ImageView) view.findViewById(R.id.iv_head_logo);
				holder.llRecordTitleContainer = (LinearLayout) view.findViewById(R.id.ll_record_title_container);
				view.setTag(holder);
			}

			// Only the first comment row shows the section header; recycled views must hide it
			// explicitly.
			if (position == 1) {
				holder.llRecordTitleContainer.setVisibility(View.VISIBLE);
			} else {
				holder.llRecordTitleContainer.setVisibility(View.GONE);
			}

			holder.tvName.setText(record.getName());
			holder.tvContent.setText(record.getContent());

			String time = record.getTime();
			try {
				// The text is parsed with the legacy Date(String) constructor and reformatted to
				// year-month-day hour:minute; if parsing throws, the raw string stays on screen.
				if (!time.equals("")) {
					Date strDate = new Date(time);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					time = formatter.format(strDate);
				}
			} catch (Exception e) {

			}
			holder.tvtime.setText(time);
			// With an empty URL the default head is set directly; otherwise it is passed to the
			// loader as the fallback image.
			if (!StringUtil.isStringEmpty(record.getImgUrl())) {
				mImagelLoader.DisplayImage(record.getImgUrl(), holder.ivLogoHead, R.drawable.img_default_head);
			} else {
				holder.ivLogoHead.setImageResource(R.drawable.img_default_head);
			}
		}

		return view;
	}

	class Holder {
		private ImageView ivLogoHead;
		private TextView tvName;
		private TextView tvContent;
		private TextView tvtime;
		private LinearLayout llRecordTitleContainer;
	}

	class HolderTop {
		private EditText etComment;
		private Button btnPublishComment;
		private TextWatcher watcher;
	}

	private View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_publish_comment:
				// The draft is always list entry 0, the same object the compose row's watcher
				// writes into.
				Comment record = list.get(0);
				if (record != null) {
					if (record.getContent() == null || record.getContent().equals("")) {
						Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						// With no listener set, publishing non-empty content has no effect.
						if (mListener != null) {
							mListener.commentRed();
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The callback takes no arguments, so the receiver must get the text from the first Comment of
	 * the list it supplied.
	 */
	public interface ICommentListener {
		public void commentRed();
	}
}
