/*
 * A numeric keypad view that types into whichever EditText was last passed to showFromView, and
 * adds plus, minus and equals keys for a running calculation. The constructor inflates the keypad
 * layout into this view and wires every key to one shared DigitOnClickListener. That listener
 * reads and rewrites the bound field's Editable, and between clicks it keeps the pending operator,
 * the running result and a flag that makes the next key start a new number. showFromView fades the
 * keypad in and binds the field; hide fades it out and is also reached from the toggle image and
 * from the OK key.
 */
package com.nordenia.club.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenia.club.R;

public class DigitKeyboard extends LinearLayout {

    /**
     * Used as the bound field's input filter; with sign and decimal both true it lets through
     * digits, a leading minus sign and a single decimal point.
     */
    private DigitsKeyListener numberKeyListener = new DigitsKeyListener(true, true);

    /**
     * Tracks visibility for isDisplayed; it is set by showFromView and hide rather than read back
     * from the view.
     */
    private boolean isDisplay;

    /**
     * Kept as a field because its background switches between the equals icon, after + or -, and
     * the OK icon, after OK.
     */
    private ImageButton okBtn;
    private ImageView toggleImage;
    /**
     * The field the keys type into; the click listener dereferences it, so a field must be bound
     * through showFromView or setRelativeEdit before any key is pressed.
     */
    private EditText relativeEdit;
    /**
     * Result of inflate with attachToRoot true, which is this layout itself, so fading it shows or
     * hides the whole keypad.
     */
    private View view;
    private Context ctx;

    /**
     * Instantiates a new digit keyboard.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public DigitKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        view = LayoutInflater.from(context).inflate(R.layout.digit_keypad, this, true);

        // Must follow the inflate, since initView finds the keys among the inflated children.
        initView();
    }


    /**
     * Inits the view.
     */
    private void initView() {

        // One listener serves every key and branches on the clicked view's id, so its fields hold
        // calculator state shared by all keys.
        DigitOnClickListener digitOnClickListenerner = new DigitOnClickListener();

        ImageButton oneBtn = (ImageButton) findViewById(R.id.one);
        oneBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton twoBtn = (ImageButton) findViewById(R.id.two);
        twoBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton threeBtn = (ImageButton) findViewById(R.id.three);
        threeBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton fourBtn = (ImageButton) findViewById(R.id.four);
        fourBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton fiveBtn = (ImageButton) findViewById(R.id.five);
        fiveBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton sixBtn = (ImageButton) findViewById(R.id.six);
        sixBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton sevenBtn = (ImageButton) findViewById(R.id.seven);
        sevenBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton eightBtn = (ImageButton) findViewById(R.id.eight);
        eightBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton nineBtn = (ImageButton) findViewById(R.id.nine);
        nineBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton zeroBtn = (ImageButton) findViewById(R.id.zero);
        zeroBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton clearBtn = (ImageButton) findViewById(R.id.clear);
        clearBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton dotBtn = (ImageButton) findViewById(R.id.dot);
        dotBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton subBtn = (ImageButton) findViewById(R.id.subtract);
        subBtn.setOnClickListener(digitOnClickListenerner);
        ImageButton addBtn = (ImageButton) findViewById(R.id.add);
        addBtn.setOnClickListener(digitOnClickListenerner);
        okBtn = (ImageButton) findViewById(R.id.ok);
        okBtn.setOnClickListener(digitOnClickListenerner);

        // The toggle image only hides the keypad; the listener's pending operator and running
        // result stay as they were.
        toggleImage = (ImageView) view.findViewById(R.id.image_toggle_btn);
        toggleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }


    /**
     * Show digit keyboard.
     */
    public void showFromView(EditText editText) {
        // Only the INVISIBLE state is faded in, which is the state hide leaves, so the two methods
        // toggle each other; the field is rebound even when the keypad was already showing.
        if (view.getVisibility() == View.INVISIBLE) {
            // 将数字键盘转换成可见
            Animation animation;
            animation = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
            view.setAnimation(animation);
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }
        setRelativeEdit(editText);
        isDisplay = true;
    }

    /**
     * Hide digit keyboard.
     */
    public void hide() {
        // Mirrors showFromView: only a VISIBLE keypad is faded out, but isDisplay is cleared in
        // every case.
        if (view.getVisibility() == View.VISIBLE) {
            // 将数字键盘转换成不可见
            Animation animation = AnimationUtils
                    .loadAnimation(ctx, android.R.anim.fade_out);
            view.setAnimation(animation);
            view.startAnimation(animation);
            view.setVisibility(View.INVISIBLE);
        }

        isDisplay = false;
    }

    public void setRelativeEdit(EditText relativeEdit) {
        this.relativeEdit = relativeEdit;
        // setFilters replaces the field's whole filter array with this single filter.
        this.relativeEdit.setFilters(new InputFilter[]{numberKeyListener});
    }

    /**
     * 返回数字键盘是否是可见状态
     *
     * @return the boolean
     */
    public boolean isDisplayed() {
        return isDisplay;
    }

    /**
     * opCode is 0 for no pending operator, or OP_SUB or OP_ADD. opFlag is true right after +, - or
     * OK, meaning the field shows a result and the next digit or dot starts a new number. result
     * is the running total and num the last operand parsed.
     */
    class DigitOnClickListener implements OnClickListener {

        Editable editable;
        private int opCode;
        private final int OP_SUB = 1;
        private final int OP_ADD = 2;
        private boolean opFlag;
        private double result;
        private double num;

        DigitOnClickListener() {
        }

        @Override
        public void onClick(View v) {

            // Re-fetches the Editable when showFromView has bound a different field, so edits go
            // to the current one.
            if (editable == null || editable != relativeEdit.getEditableText())
                editable = relativeEdit.getEditableText();

            // Digits are inserted at the cursor, so after moving the cursor a digit lands in the
            // middle of the number.
            int start = relativeEdit.getSelectionStart();
            String content = relativeEdit.getText().toString();

            switch (v.getId()) {

                case R.id.seven:
                case R.id.eight:
                case R.id.nine:
                case R.id.four:
                case R.id.five:
                case R.id.six:
                case R.id.one:
                case R.id.two:
                case R.id.three:
                case R.id.zero:

                    // A lone 0 or a shown result is replaced rather than extended: with "0" shown,
                    // pressing 7 gives "7", not "07".
                    if (content.equals("0") || opFlag) {
                        editable.clear();
                        start = 0;
                    }

                    // Each digit key's tag holds the text it inserts.
                    String numStr = v.getTag().toString();
                    editable.insert(start, numStr);
                    opFlag = false;
                    break;
                case R.id.clear:
                    // Resets the whole calculation, including any pending operator, and leaves "0"
                    // in the field for the next digit to replace.
                    num = 0;
                    result = 0;
                    opFlag = false;
                    opCode = 0;
                    editable.clear();
                    editable.insert(0, String.valueOf(0));
                    break;
                case R.id.dot:
                    String dotTag = v.getTag().toString();
                    // After an operator the dot starts a new number; because content is now empty,
                    // the text inserted is the tag prefixed by 0.
                    if (opFlag) {
                        editable.clear();
                        content = "";
                        start = 0;
                        opFlag = false;
                    }
                    // A second decimal point in the same number is ignored.
                    if (!content.contains(dotTag))
                        editable.insert(start, "".equals(content) ? "0" + dotTag : dotTag);
                    break;
                case R.id.subtract:
                    // The pending operator is applied only when a number was typed after it;
                    // pressing + and then - just swaps the operator. Trace: for 5, +, 3, - the +
                    // key sets result to 5 through the default branch, then the - key computes 5 +
                    // 3 = 8 and shows "8", since format drops empty decimals.
                    if (!opFlag) {
                        if (!"".equals(content)) {
                            // An empty field counts as 0 here; with an operator pending, the
                            // running result is then left unchanged.
                            num = Double.parseDouble(content);
                        } else {
                            num = 0.0;
                        }
                        switch (opCode) {
                            case OP_SUB:
                                if (!"".equals(content)) {
                                    // sub rounds to 2 decimals while add does not; either way
                                    // format rounds the shown value to 2 places.
                                    result = Arith.sub(result, num, 2);
                                }
                                editable.clear();
                                editable.insert(0, Arith.format(result, 2));
                                break;
                            case OP_ADD:
                                if (!"".equals(content)) {
                                    result = Arith.add(result, num);
                                }
                                editable.clear();
                                editable.insert(0, Arith.format(result, 2));
                                break;
                            // No pending operator: the typed number becomes the running result and
                            // the field is left as typed.
                            default:
                                result = num;
                                break;
                        }
                    }
                    opCode = OP_SUB;
                    opFlag = true;
                    // Marks that the OK key now acts as equals.
                    okBtn.setBackgroundResource(R.drawable.icon_keyboard_equals);
                    break;
                case R.id.add:
                    // Same steps as the subtract key; it differs only in the operator it leaves
                    // pending.
                    if (!opFlag) {
                        if (!"".equals(content)) {
                            num = Double.parseDouble(content);
                        } else {
                            num = 0.0;
                        }
                        switch (opCode) {
                            case OP_SUB:
                                if (!"".equals(content)) {
                                    result = Arith.sub(result, num, 2);
                                }
                                editable.clear();
                                editable.insert(0, Arith.format(result, 2));
                                break;
                            case OP_ADD:
                                if (!"".equals(content)) {
                                    result = Arith.add(result, num);
                                }
                                editable.clear();
                                editable.insert(0, Arith.format(result, 2));
                                break;
                            default:
                                result = num;
                                break;
                        }

                    }
                    opCode = OP_ADD;
                    opFlag = true;
                    okBtn.setBackgroundResource(R.drawable.icon_keyboard_equals);
                    break;
                case R.id.ok:
                    // With a number typed since the last operator, OK applies the pending operator
                    // and shows the result without hiding; with no operator pending it reformats
                    // the field and hides. Trace: 8, -, 2.5, OK shows "5.5" with the keypad still
                    // open; a second OK then takes the else branch and hides it.
                    if (!opFlag) {
                        switch (opCode) {
                            case OP_ADD:
                                if (!"".equals(content)) {
                                    num = Double.parseDouble(content);
                                    result = Arith.add(result, num);
                                }
                                break;
                            case OP_SUB:
                                if (!"".equals(content)) {
                                    num = Double.parseDouble(content);
                                    result = Arith.sub(result, num, 2);
                                }
                                break;
                            // For example "3.456" followed by OK shows "3.46" and hides the
                            // keypad.
                            default:
                                if (!"".equals(content)) {
                                    result = Double.parseDouble(content);
                                } else {
                                    result = 0;
                                }
                                hide();
                                break;
                        }
                        editable.clear();
                        editable.insert(0, Arith.format(result, 2));
                        num = 0;
                        // Setting opFlag makes the next digit replace the shown result and sends
                        // the next OK to the else branch, which hides the keypad.
                        opFlag = true;
                        opCode = 0;
                        okBtn.setBackgroundResource(R.drawable.icon_keyboard_ok);
                    } else {
                        // Reached by a second OK, or by OK right after an operator: the pending
                        // operator is discarded, the field keeps what it shows, and the keypad
                        // hides.
                        result = 0;
                        num = 0;
                        opFlag = true;
                        opCode = 0;
                        okBtn.setBackgroundResource(R.drawable.icon_keyboard_ok);
                        hide();
                        break;
                    }
                    break;
            }
        }
    }
}
