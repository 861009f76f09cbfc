/*
 * Turns up to three ImageViews into a tab bar in which one image at a time shows its selected
 * drawable. The list constructor runs result(), which attaches a MyListener to each of the first
 * three images. On a click the listener calls the BeforeOnclick hook and resets the previously
 * selected image to its normal drawable, using the drawable id stored in its tag. It then calls
 * AfterOnclick and marks the clicked image selected. All listeners share selectView, and
 * clickImage drives the same flow from code.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.oa8000.android.R;

import java.util.List;

public class FooterView extends View {
	private List< ImageView > listItem;
	private MyListener myListener1, myListener2, myListener3;
	private MyOnclickListener myOnclickListener;
	private ImageView selectView;

	public FooterView( Context context ) {
		super( context );
	}
	
	//实现监听器
	public class MyListener implements OnClickListener{
		/**
		 * The position picks which selected drawable the tab receives: 0 chat, 1 user, 2 set.
		 */
		int position;
		ImageView imgView;
		
		@Override
		public void onClick( View v ) {
			if(myOnclickListener != null)
				myOnclickListener.BeforeOnclick( v, position );
			// The tag holds the boxed drawable id set below, so equals compares it against each
			// selected id to choose the matching normal one.
			if(selectView != null){
				if(selectView.getTag().equals( R.drawable.chat_chat_selected ))
					selectView.setImageResource( R.drawable.chat_chat_normal );
				else if(selectView.getTag().equals( R.drawable.chat_user_selected ))
					selectView.setImageResource( R.drawable.chat_user_normal );
				else if(selectView.getTag().equals( R.drawable.chat_set_selected ))
					selectView.setImageResource( R.drawable.chat_set_normal );
			}
				
			// The new selection is applied only when a MyOnclickListener is set; without one the
			// old tab is reset and no tab is marked.
			if(myOnclickListener != null){
				myOnclickListener.AfterOnclick( v, position );
				if (position == 0) {
					imgView.setImageResource( R.drawable.chat_chat_selected );
					selectView = imgView;
					selectView.setTag( R.drawable.chat_chat_selected );
				}
				if (position == 1) {
					imgView.setImageResource( R.drawable.chat_user_selected );
					selectView = imgView;
					selectView.setTag( R.drawable.chat_user_selected );
				}
				if (position == 2) {
					imgView.setImageResource( R.drawable.chat_set_selected );
					selectView = imgView;
					selectView.setTag( R.drawable.chat_set_selected );
				}
			}
		}
		
	}
	
	//实现点击效果
	public void result(){
		// Only indices 0 to 2 get listeners; any further images in the list get none.
		for (int i = 0; i < listItem.size(); i++) {
			final int position = i;
			if (position == 0) {
				myListener1 = new MyListener();
				myListener1.position = position;
				myListener1.imgView = listItem.get( i );
				listItem.get(i).setOnClickListener( myListener1 );
			}
			else if (position == 1) {
				myListener2 = new MyListener();
				myListener2.position = position;
				myListener2.imgView = listItem.get( i );
				listItem.get(i).setOnClickListener( myListener2 );
			}
			else if (position == 2) {
				myListener3 = new MyListener();
				myListener3.position = position;
				myListener3.imgView = listItem.get( i );
				// 点击图片的点击事件
				listItem.get(i).setOnClickListener(myListener3);
			}
		}
	}
	
	//提供供外部调用的点击方法
	public void clickImage(int i, ImageView imgView) {
		// 首先判断点击的是第几个图片
		if (i == 0) {
			//首先将其值付给监听器，之后执行监听器的点击方法
			myListener1.imgView = imgView;
			//调用监听器执行点击方法
			myListener1.onClick( imgView );
		} else if (i == 1) {
			// Requires that result() created this listener, so i must be below the list size given
			// at construction.
			myListener2.imgView = imgView;
			myListener2.onClick( imgView );
		} else if (i == 2) {
			myListener3.imgView = imgView;
			myListener3.onClick( imgView );
		}
	}

	/**
	 * Wires the listeners right away, so clicks work as soon as the view is built.
	 */
	public FooterView( Context context, List<ImageView> list ) {
		this( context );
		listItem = list;
		result();
	}

	//响应点击事件的接口
	public interface MyOnclickListener {
		void BeforeOnclick( View v, int position );

		void AfterOnclick( View v, int position );
	}

	/**
	 * This overload takes a MyOnclickListener, not a View.OnClickListener, and stores the hooks
	 * that every MyListener calls.
	 */
	public void setOnClickListener( MyOnclickListener myOnclickListener ) {
		this.myOnclickListener = myOnclickListener;
	}

}
