/*
 * Builds a four-digit PIN entry panel from an inflated layout: four single-digit fields, ten digit
 * buttons and previous/next arrows. The shared secretIndex (0 to 3) picks the field that the next
 * digit button writes into. Each write fires that field's text watcher, which moves focus and
 * secretIndex to the following field, so typing advances on its own. Callers set the title, read
 * the digits back with getSimpleSecret, and reset the panel with clear.
 */
package com.nordenia.club.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.club.R;

/**
 * A compound view meant to be inflated from XML, since its only constructor takes an AttributeSet;
 * it holds the inflated layout as its single child.
 */
public class SimpleSecretDialog extends LinearLayout {

	private static final String SECRET_FLAG = "*";
	/**
	 * Used by clear to empty each digit field.
	 */
	private static final String EMPTY = "";

	/** 补充控件内容 */
	private View contentView;

	/** 当前选中的序号 */
	private int secretIndex;

	/** 标题视图 */
	private TextView titleText;

	/** 4个简单密码内容 */
	private EditText secretEdit01;
	private EditText secretEdit02;
	private EditText secretEdit03;
	private EditText secretEdit04;

	/** 0-9数字键 */
	private Button num00Btn;
	private Button num01Btn;
	private Button num02Btn;
	private Button num03Btn;
	private Button num04Btn;
	private Button num05Btn;
	private Button num06Btn;
	private Button num07Btn;
	private Button num08Btn;
	private Button num09Btn;

	/** 上一个|下一个切换 */
	private ImageButton prevBtn;
	private ImageButton nextBtn;

	/**
	 * The order of steps matters: initView must bind every field before initListener attaches
	 * handlers to them, or the listener setup would dereference nulls. The inflated layout only
	 * joins this view through the addView call, which is why inflate is given a null parent.
	 */
	public SimpleSecretDialog(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 加载控件布局视图
		this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.simple_secret_dialog, null);

		// 绑定变量
		this.initView();

		// 组装事件
		this.initListener();

		// 将内容区域的布局视图加入到控件中
		this.addView(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 默认获得输入焦点
		secretEdit01.requestFocus();
	}

	/**
	 * 绑定变量
	 */
	private void initView() {
		// 默认选中
		this.secretIndex = 0;

		titleText = (TextView) contentView.findViewById(R.id.text_title);

		// These four fields map to secretIndex values 0, 1, 2 and 3 in this order; every switch
		// below depends on that mapping.
		secretEdit01 = (EditText) contentView.findViewById(R.id.edit_secret_01);
		secretEdit02 = (EditText) contentView.findViewById(R.id.edit_secret_02);
		secretEdit03 = (EditText) contentView.findViewById(R.id.edit_secret_03);
		secretEdit04 = (EditText) contentView.findViewById(R.id.edit_secret_04);

		num00Btn = (Button) contentView.findViewById(R.id.btn_00);
		num01Btn = (Button) contentView.findViewById(R.id.btn_01);
		num02Btn = (Button) contentView.findViewById(R.id.btn_02);
		num03Btn = (Button) contentView.findViewById(R.id.btn_03);
		num04Btn = (Button) contentView.findViewById(R.id.btn_04);
		num05Btn = (Button) contentView.findViewById(R.id.btn_05);
		num06Btn = (Button) contentView.findViewById(R.id.btn_06);
		num07Btn = (Button) contentView.findViewById(R.id.btn_07);
		num08Btn = (Button) contentView.findViewById(R.id.btn_08);
		num09Btn = (Button) contentView.findViewById(R.id.btn_09);

		prevBtn = (ImageButton) contentView.findViewById(R.id.btn_prev);
		nextBtn = (ImageButton) contentView.findViewById(R.id.btn_next);
	}

	/**
	 * 组装事件
	 */
	private void initListener() {
		// The first three watchers form a chain: any change to field N moves focus to field N+1
		// and sets secretIndex to N. They react to every text change, including setText from the
		// digit buttons and from clear, not only to typing.
		secretEdit01.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Focus and secretIndex move together so the highlighted field and the field
				// written by the next digit stay in step.
				secretEdit02.requestFocus();
				secretIndex = 1;
			}
		});

		secretEdit02.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				secretEdit03.requestFocus();
				secretIndex = 2;
			}
		});

		secretEdit03.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				secretEdit04.requestFocus();
				secretIndex = 3;
			}
		});

		// The last watcher does nothing, so secretIndex stays at 3 after the fourth digit. Further
		// digit presses overwrite the fourth field instead of running past the end.
		secretEdit04.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Each digit button writes its digit into the field chosen by secretIndex. Example: with
		// an empty panel, pressing 1, 2, 3, 4 fills fields 0 to 3 in turn, because each write
		// advances the index through that field's watcher. Shown code keeps secretIndex within 0
		// to 3, so the default branch is never reached.
		num00Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					// setText replaces the field's content rather than appending, so each field
					// holds at most the single digit written last. The call also fires the field's
					// watcher, which advances secretIndex.
					secretEdit01.setText(String.valueOf(0));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(0));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(0));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(0));
					break;
				default:
					break;
				}
			}
		});

		num01Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(1));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(1));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(1));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(1));
					break;
				default:
					break;
				}
			}
		});

		num02Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(2));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(2));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(2));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(2));
					break;
				default:
					break;
				}
			}
		});

		num03Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(3));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(3));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(3));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(3));
					break;
				default:
					break;
				}
			}
		});

		num04Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(4));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(4));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(4));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(4));
					break;
				default:
					break;
				}
			}
		});

		num05Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(5));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(5));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(5));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(5));
					break;
				default:
					break;
				}
			}
		});

		num06Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(6));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(6));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(6));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(6));
					break;
				default:
					break;
				}
			}
		});

		num07Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(7));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(7));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(7));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(7));
					break;
				default:
					break;
				}
			}
		});

		num08Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(8));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(8));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(8));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(8));
					break;
				default:
					break;
				}
			}
		});

		num09Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (secretIndex) {
				case 0:
					secretEdit01.setText(String.valueOf(9));
					break;
				case 1:
					secretEdit02.setText(String.valueOf(9));
					break;
				case 2:
					secretEdit03.setText(String.valueOf(9));
					break;
				case 3:
					secretEdit04.setText(String.valueOf(9));
					break;
				default:
					break;
				}
			}
		});

		// Steps back one field and clamps at 0, so pressing previous on the first field keeps it
		// selected. Example: at index 2 it becomes 1 and field 02 gets focus. Only focus and the
		// index change; the digits already entered stay.
		prevBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decrement first, then clamp: from 0 this gives -1, which is reset to 0.
				secretIndex--;

				if (secretIndex < 0) {
					secretIndex = 0;
				}

				switch (secretIndex) {
				case 0:
					secretEdit01.requestFocus();
					break;
				case 1:
					secretEdit02.requestFocus();
					break;
				case 2:
					secretEdit03.requestFocus();
					break;
				case 3:
					secretEdit04.requestFocus();
					break;
				default:
					break;
				}
			}
		});

		// Mirror of the previous button, clamped at 3. Example: at index 3 the increment gives 4,
		// which is pulled back to 3, so the fourth field keeps focus.
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				secretIndex++;

				if (secretIndex > 3) {
					secretIndex = 3;
				}

				switch (secretIndex) {
				case 0:
					secretEdit01.requestFocus();
					break;
				case 1:
					secretEdit02.requestFocus();
					break;
				case 2:
					secretEdit03.requestFocus();
					break;
				case 3:
					secretEdit04.requestFocus();
					break;
				default:
					break;
				}
			}
		});
	}

	// *******************************门面方法*******************************//

	/**
	 * 设置标题文本
	 * 
	 * @param text
	 *            文本内容
	 */
	public void setTitle(String text) {
		// String.valueOf turns a null argument into the literal text "null" instead of passing
		// null to setText.
		this.titleText.setText(String.valueOf(text));
	}

	/**
	 * 设置标题文本
	 * 
	 * @param resouceId
	 *            文本内容ID
	 */
	public void setTitle(int resouceId) {
		// The int is treated as a string resource id, so it must name an existing resource.
		this.titleText.setText(resouceId);
	}

	/**
	 * 清除输入内容
	 */
	public void clear() {
		// Each setText here fires the chained watchers, so secretIndex ends up at 3 after these
		// four calls; the later reset to 0 undoes that. Keep the reset after the clears.
		this.secretEdit01.setText(EMPTY);
		this.secretEdit02.setText(EMPTY);
		this.secretEdit03.setText(EMPTY);
		this.secretEdit04.setText(EMPTY);

		// 文本监听会在清空时移动序号，清空后再重置
		this.secretIndex = 0;

		// 重新获得输入焦点
		this.secretEdit01.requestFocus();
	}

	/**
	 * 获得输入密码信息
	 * 
	 * @return 返回4位数密码
	 */
	public String getSimpleSecret() {
		// Joins the four fields in order. An empty field adds nothing, so the result can be
		// shorter than four characters. Example: with only the first two fields holding 1 and 2,
		// the result is "12".
		return new StringBuilder()

		.append(secretEdit01.getText())
				.append(secretEdit02.getText())
				.append(secretEdit03.getText())
				.append(secretEdit04.getText())

				.toString();
	}
}
