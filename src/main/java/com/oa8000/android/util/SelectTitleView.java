/*
 * Builds a row of selectable titles and keeps the clicked one highlighted. For each
 * SelectTitleModuleVO, createSelectTitleWidget either styles the TextView the VO already carries
 * or, when it has none, creates a title inside the given LinearLayout; either way each title gets
 * a MyOnclickListener. The listeners share lastTextView with the builder. A click highlights its
 * own title, restores the previously highlighted one and then reports position and text through
 * SelectTitleInterface. The callback is only called if setSelectTitleOnclick has registered it
 * before the click.
 */
package com.oa8000.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oa8000.android.R;
import com.oa8000.android.model.SelectTitleModuleVO;

import java.util.List;

/**
 * 实现设置标题自定义的View
 * 功能:
 * 		1.可使用已有的TextView作为标题，或在布局中动态生成标题
 * 		2.可设置默认选中的标题
 * 		3.可实现文字的单击事件
 * @see SelectTitleView#createSelectTitleWidget(int)
  */
public class SelectTitleView extends View {
	// 接口实例对象
	private SelectTitleInterface myInterface;
	// 实现标题的TextView对象
	private TextView lastTextView;
	// 实现标题集合的布局文件
	private LinearLayout linearLayout;
	// 实现标题数据的集合
	private List<SelectTitleModuleVO> listSelectTitle;
	// 上下文
	private Context context;
	// 实现当前布局控件的宽度
	private int layoutWidth;

	/**
	 * 当此构造函数被调用时，此类属于PopupWindow中的标题类型，
	 * 其布局应该设置在PopupWindow中为背景的View中
	 * @param context 上下文
	 * @param listSelectTitle	标题的数据集合
	 */
	public SelectTitleView(Context context,
			List<SelectTitleModuleVO> listSelectTitle) {
		super(context);
		this.context = context;
		this.listSelectTitle = listSelectTitle;
	}

	/**
	 *  当此构造函数被调用时，此类属于PopupWindow相关联按钮类型，
	 *  其布局应该设置在PopupWindow相关联按钮的View中
	 *  最后应该把此View通过addView(view)方法放在父级布局中
	 * @param context 上下文
	 * @param listSelectTitle 标题的数据集合
	 * @param linearLayout	需要实现标题的布局
	 * @param layoutWidth	布局的宽度
	 */
	public SelectTitleView(Context context,
			List<SelectTitleModuleVO> listSelectTitle,
			LinearLayout linearLayout, int layoutWidth) {
		super(context);
		this.context = context;
		this.listSelectTitle = listSelectTitle;
		this.linearLayout = linearLayout;
		this.layoutWidth = layoutWidth;
	}

	/**
	 * 设置接口对象，用来实现TextView的回调方法
	 * @param myInterface 接口对象
	 */
	public void setSelectTitleOnclick(SelectTitleInterface myInterface) {
		this.myInterface = myInterface;
	}

	/**
	 *  单击事件接口，使用SelectTitleView的类需要实现此接口
	 */
	public interface SelectTitleInterface {

		/**
		 * 接口中定义的抽象方法
		 * @param position 被点击标题的position
		 * @param pageTitle 被点击标题的文字
		 */
		void executeOnclick(int position, String pageTitle);

	}

	/**
	 *  在需要显示标题时执行此方法，默认选中position为0的项
	 *  根据上面的不同的构造函数调用此方法实现不同类型的标题样式
	 */
	public void createSelectTitleWidget() {
		createSelectTitleWidget(0);
	}

	/**
	 * 在需要显示标题时执行此方法
	 * @param defaultChoose 当传过来的position等于集合中的postion时，此项则被默认选中
	 */
	public void createSelectTitleWidget(int defaultChoose) {
		// With a null or empty list nothing is built and lastTextView keeps its previous value.
		if(listSelectTitle != null && listSelectTitle.size() > 0)
		{
			for(int i = 0; i < listSelectTitle.size(); i++) {
				SelectTitleModuleVO selectVO = listSelectTitle.get(i);
				TextView textView = selectVO.getTextView();
				// 当传过来的参数中TextView对象不为空时执行此步骤
				if(null != textView)
				{
					textView.setText(selectVO.getTitle());
					textView.setOnClickListener(new MyOnclickListener(
							selectVO.getPosition(), selectVO.getTitle(),textView));

					// 单击事件触发前,默认选中选项配置
					if(selectVO.getPosition() == defaultChoose) {
						// The default is matched against the position value the VO carries, not
						// the loop index, so defaultChoose must use the same numbering as the VOs.
						// If no VO matches, no title starts highlighted and lastTextView stays
						// null until the first click.
						textView
								.setBackgroundResource(R.color.sys_font_color304);
						textView.setTextColor(Color.WHITE);
						// 保存当前选中的TextView，以便点击其他标题时恢复其样式
						lastTextView = textView;
					}
				}
				else
				{
					// 没有传入TextView时，在布局中动态生成标题
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(layoutWidth
							/ listSelectTitle.size(), LinearLayout.LayoutParams.MATCH_PARENT);
					// Each generated title gets an equal share of layoutWidth by integer division:
					// 720 across 3 titles gives 240 each, and 1000 across 3 gives 333 with the
					// remaining 1 unused. The outer check keeps the divisor above zero. Without a
					// linearLayout, as with the first constructor, VOs that carry no TextView
					// produce nothing.
					if (null != linearLayout)
					{
						SelectTitleTextView selectTitleTextView = new SelectTitleTextView(context);
						selectTitleTextView.setGravity(Gravity.CENTER);
						selectTitleTextView.setText(selectVO.getTitle());
						selectTitleTextView.setTextSize(16);
						// This blue is the unselected text colour that onClick restores on the
						// previously highlighted title.
						selectTitleTextView.setTextColor(Color.rgb(111, 156, 223));
						selectTitleTextView.setLayoutParams(param);
						// Each call appends a fresh set of generated titles to linearLayout.
						linearLayout.addView(selectTitleTextView);
						selectTitleTextView.setOnClickListener(new MyOnclickListener(
								selectVO.getPosition(), selectVO.getTitle(), selectTitleTextView));
						// 单击事件触发前,默认选中选项配置
						if(selectVO.getPosition() == defaultChoose) {
							selectTitleTextView
									.setBackgroundResource(R.color.sys_font_color304);
							selectTitleTextView.setTextColor(Color.WHITE);
							// 保存当前选中的TextView，以便点击其他标题时恢复其样式
							lastTextView = selectTitleTextView;
						}
					}
				}
			}
		}

	}


	/**
	 * 实现TextView单击事件响应的内部类
	 */
	class MyOnclickListener implements View.OnClickListener {
		// 标题的position
		int position;
		// 标题的文字
		String title;
		// 实现TextView的对象
		TextView textView;

		public MyOnclickListener(int position, String title, TextView textView) {
			this.position = position;
			this.title = title;
			this.textView = textView;
		}

		/**
		 * 单击事件发出后，实现了此方法，此方法实现改变样式，
		 * 回调接口中的executeOnclick()方法
		 */
		@Override
		public void onClick(View arg0) {
			// The clicked title is styled first. When lastTextView has the same hashCode as this
			// title, the reset below is skipped, so clicking the already highlighted title leaves
			// it highlighted.
			textView.setBackgroundResource(R.color.sys_font_color304);
			textView.setTextColor(Color.WHITE);

			// 实现改变上一个被点击的textView样式，
			// 通过hashCode()方法判断是否是同一个textView对象
			if (lastTextView != null
					&& lastTextView.hashCode() != textView.hashCode())
			{
				lastTextView.setBackgroundResource(0);
				lastTextView.setTextColor(Color.rgb(111, 156, 223));
			}

			// The clicked title becomes the one to restore on the next click, and
			// createSelectTitleWidget reads and writes this same field.
			lastTextView = textView;

			// 回调接口
			if (myInterface != null) {

				// Without a registered interface, a click only changes the styles.
				myInterface.executeOnclick(position, title);

			}
		}

	}

}
