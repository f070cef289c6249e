/*
 * Builds a handwriting-signature dialog in one of several input modes and turns what was written
 * into a Bitmap. The constructor fixes the mode, checks the per-character size settings and
 * converts design sizes to pixels through ConfigManager. show() must run before the other calls,
 * since they read the views it creates. In Normal mode the user traces one prompt character at a
 * time on a DoodleView; written glyphs sit in inputField as 4-character FaceSpan placeholders (as
 * updateHints appends them), and updateHints and updateCurrentChar keep the enlarged prompt letter
 * in step with that count. getBitmap2 reads the result back: in Normal mode it stitches the sorted
 * glyph images into rows, otherwise it asks the paged or two-screen panel for its image.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.canvas.PagedSignView;
import cn.org.bjca.anysign.android.R3.api.canvas.DoodleView;
import cn.org.bjca.anysign.android.R3.api.canvas.FaceSpan;
import cn.org.bjca.anysign.android.R3.api.canvas.InputEditText;
import cn.org.bjca.anysign.android.R3.api.canvas.MatrixTransformHelper;
import cn.org.bjca.anysign.android.R3.api.canvas.SpanTextView;
import cn.org.bjca.anysign.android.R3.api.canvas.TwoScreenEditView;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController.CaptureParams;
import cn.org.bjca.anysign.android.R3.api.crypto.AsymmetricParams;
import cn.org.bjca.anysign.android.R3.api.crypto.RsaParams;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;
import cn.org.bjca.anysign.android.R3.api.exceptions.BadFormatException;
import cn.org.bjca.anysign.android.R3.api.exceptions.ConfigNotFoundException;

import java.lang.reflect.Method;

/**
 * Holds the state that show(), the listener objects it builds with this, and the export methods
 * share; the dialog, inputField, handwritingBoard and panel fields stay null until show() builds
 * them.
 */
public class SignatureView {
	
	//资源常量
	private static final int DEFAULT_PADDING_DP = 20;
	private static final int DEFAULT_WORD_HEIGHT = 75;
	private static final int DEFAULT_WORDS_PER_LINE = 4;
	private static final float SPAN_SCALE = 1.8F;//当前字的放大比例
	
	
    
	Context context;    
    Dialog dialog;//我们所使用的对话框来显示签名板界面的    
    TextView textView;    //用于显示正在输入的字
    InputEditText inputField;//显示拼装的表达式的    
    TwoScreenEditView signatureView;//双屏模式的面板
    PagedSignView boardView;//白板或滚动模式的面板
    DoodleView handwritingBoard;//手写控件
    
    SpanTextView promptView;
    CharSequence text;//提示字符串文本    
    OnConfirmListener confirmListener;//回调的监听器    
    
    /**
     * Glyphs already written, supplied by the caller; getBitmap2 replaces this array with its own
     * index-sorted copy, which getSpans then returns.
     */
    private FaceSpan[] spans;	
    private int buttonWidth, buttonHeight;//确定和取消按钮的宽高
    /**
     * Starts at 40 and is reset to the prompt length when Normal mode is shown; it also caps
     * inputField through totalLength.
     */
    int wordCount;//文本的长度
	private int buttonSpacing;//按钮之间的间隔宽度，默认为200
	

	private int dialogWidth;
	private int dialogGap;
	private int boardWidth;
	private int promptHeight;
	private int fieldWidth;
	private int rowHeight;
	private int textWidth;
	private int boardHeight;
	private int bottomBarHeight;
	private int buttonRowHeight;
	private int deleteWidth;
	private int deleteHeight;
	
	
	 private SignatureObj signatureObj;
	 private MassInputType inputMode;
	 public boolean enabled;
	 boolean finished;
	 boolean penSelected = true;
	 /**
	  * Zero makes show() create a Dialog with the default theme; any other value is passed as the
	  * theme resource.
	  */
	 private int themeResId;
	 boolean released;
	 
	 ConfigManager configManager;
	 
	    /**
	     * Built once in the constructor from the checked word width, height and per-line count;
	     * getSignatureBitmap reads its left and top as the box a glyph is fitted into.
	     */
	    private CaptureParams sizeConfig;
	    
	    /**
	     * Created in the constructor with this instance, so the handler can reach the view state.
	     */
	    Handler handler;
	    
	    /**
	     * MODE_COUNT is one more than the highest id, TWOSCREEN_MODE_ID = 4, giving 5.
	     */
	    private static final int SCROLL_MODE_ID = 1, NORMAL_MODE_ID = 2, WHITEBOARD_MODE_ID = 3, TWOSCREEN_MODE_ID = 4,
	            MODE_COUNT = TWOSCREEN_MODE_ID + 1;

	    
	/**
	 * Matches the name case-insensitively, so "rsa" and "RSA" both give RsaParams; any other name
	 * gives null, and a null name throws NullPointerException at equalsIgnoreCase.
	 */
	public static AsymmetricParams createCipher(final String name){
			
		if(name.equalsIgnoreCase("RSA")){
			
			return new RsaParams();
			
		}
		
		return null;
	}	
		
    public SignatureView() {
        
    }

	/**
	 * Fixes the mode, stores the collaborators and computes every pixel size up front;
	 * signatureObj and configManager must be non-null, since both are dereferenced here.
	 */
	public SignatureView(final MassInputType type, Context context, SignatureObj signatureObj, ConfigManager configManager, FaceSpan[] spans, int buttonWidth, int buttonHeight) {
		// Scrollable is the fallback: a null type, or any type other than Scrollable, WhiteBoard
		// or Normal, leaves this value in place.
		this.inputMode = MassInputType.Scrollable;
		buttonSpacing = 200;
		wordCount = 40;
		finished = false;
		themeResId = 0;
		released = false;
		handler = new SignatureMessageHandler(this);
		if (type != null && (type == MassInputType.Scrollable || type == MassInputType.WhiteBoard || type == MassInputType.Normal)) {
			this.inputMode = type;
		}
		this.context = context;
		this.buttonWidth = buttonWidth;
		this.buttonHeight = buttonHeight;
		this.spans = spans;
		
		this.configManager = configManager;
		this.signatureObj = signatureObj;//保存手签参数和触屏参数
		this.configManager.checkNeedReConfig();
		
		//单字尺寸参数无效时使用默认值
		if(signatureObj.mass_word_width <=0 || signatureObj.mass_word_height <=0 ||signatureObj.mass_words_in_single_line<=0)
		{
			MatrixTransformHelper.logWarningWithStack("mass_word_width, mass_word_height, mass_words_in_single_line must be > 0, ignoring your value");
			signatureObj.mass_word_width = SignatureObj.DEFAULT_MASS_WORD_WIDTH;
			signatureObj.mass_word_height = SignatureObj.DEFAULT_MASS_WORD_HEIGHT;
			signatureObj.mass_words_in_single_line = 25;
		}
		
		// Built after the check above, so sizeConfig never holds a non-positive size, and
		// getBitmap2 can use mass_words_in_single_line as a modulus and show() can divide by
		// mass_word_width.
		this.sizeConfig = new CaptureParams(signatureObj.mass_word_width, signatureObj.mass_word_height, signatureObj.mass_words_in_single_line);

		// Each number is a size in design units that getFitPxSize maps to pixels for the current
		// screen; show() may later scale these fields further for small screens.
		this.dialogWidth =		this.configManager.getFitPxSize(600);
		this.dialogGap = 		this.configManager.getFitPxSize(15);
		this.boardWidth = 		this.configManager.getFitPxSize(500);
		this.promptHeight =		this.configManager.getFitPxSize(105);
		this.fieldWidth = 		this.configManager.getFitPxSize(500);
		this.rowHeight = 		this.configManager.getFitPxSize(180);
		this.textWidth =    	this.configManager.getFitPxSize(300);
		this.boardHeight = 		this.configManager.getFitPxSize(300);
		this.bottomBarHeight = 	this.configManager.getFitPxSize(55);
		this.buttonRowHeight =	this.configManager.getFitPxSize(100);
		this.deleteWidth =		this.configManager.getFitPxSize(50);
		this.deleteHeight =		this.configManager.getFitPxSize(50);
		
		// The spacing starts at 200 design units and is converted here like the other sizes.
		this.buttonSpacing = this.configManager.getFitPxSize(this.buttonSpacing);
	}
	
	/**
	 * Maps ASCII to full-width forms: a space (0x20) becomes U+3000, and each printable character
	 * 0x21–0x7E is shifted by 0xFEE0, so 'A' (0x41) becomes 0xFF21; DEL and control characters are
	 * kept as they are.
	 */
	private static String toFullWidth(CharSequence s){
		char[] c = s.toString().toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 0x20) {
				c[i] = (char) 0x3000;
			} else if (c[i] < 0x7f && c[i] > (char) 0x20) {
				c[i] = (char) (c[i] + 0xfee0);
			}

		}
		return new String(c);
	}
	
	/**
	 * Scales each span's bitmap to the board's width and height and passes null through for a
	 * missing span; both drawables must be BitmapDrawable and handwritingBoard must already exist,
	 * or the cast or the call throws.
	 */
	void updateSpanImages(FaceSpan span, FaceSpan spanAfter) {
		
		this.handwritingBoard.setImages(span == null ? null :
				Bitmap.createScaledBitmap(
						((BitmapDrawable) span.getDrawable()).getBitmap(), this.handwritingBoard.width,
						this.handwritingBoard.height, true), 
				spanAfter == null ? null :
					Bitmap.createScaledBitmap(
							((BitmapDrawable) spanAfter.getDrawable()).getBitmap(), this.handwritingBoard.width,
							this.handwritingBoard.height, true)
		);
		
	}

	/**
	 * Recomputes the pixel sizes from the same design units as the constructor, which replaces any
	 * small-screen scaling show() applied to these fields.
	 */
	private void refreshSizes(){
		this.dialogWidth =		this.configManager.getFitPxSize(600);
		this.dialogGap = 		this.configManager.getFitPxSize(15);
		this.boardWidth = 		this.configManager.getFitPxSize(500);
		this.promptHeight =		this.configManager.getFitPxSize(105);
		this.fieldWidth = 		this.configManager.getFitPxSize(500);
		this.rowHeight = 		this.configManager.getFitPxSize(180);
		this.textWidth =    	this.configManager.getFitPxSize(300);
		this.boardHeight = 		this.configManager.getFitPxSize(300);
		this.bottomBarHeight = 	this.configManager.getFitPxSize(55);
		this.buttonRowHeight =	this.configManager.getFitPxSize(100);
		this.deleteWidth =		this.configManager.getFitPxSize(50);
		this.deleteHeight =		this.configManager.getFitPxSize(50);
		
		this.buttonSpacing = this.configManager.getFitPxSize(this.buttonSpacing);		
	}
    
    /**
     * 将已有的字迹追加到输入框，并高亮下一个待写的字
     */
    private void updateHints() {
    	// With no supplied spans nothing is appended, and the highlight that show() placed on the
    	// first prompt character stays.
    	if(spans == null)
    		return;
        
    	for(FaceSpan span : spans) {
    		// Each glyph takes a 4-character "face" run carrying the FaceSpan, which is why
    		// updateCurrentChar divides cursor and length by 4.
    		SpannableString content = new SpannableString("face");
    		content.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		inputField.appendText(content);
    	}
        
        SpannableString content = new SpannableString(text);        

        // The next character to write is the one after the supplied glyphs; for example 3 spans on
        // a 10-character prompt enlarge the character at index 3.
        int position = spans.length;
        // When the glyphs already cover the whole prompt, the completion message replaces the
        // prompt and the tracing guide is cleared.
        if(position < 0 || position >= text.length()){
        	promptView.setText("您已输入完毕！");
        	textView.setText("");
        }
        else{
	        RelativeSizeSpan rss2 = new RelativeSizeSpan(SPAN_SCALE);        
	        content.setSpan(rss2, position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
	        promptView.setText(content);        
        }
    }
    
	/**
	 * Releases the board before dropping the reference, so its resources are freed and a second
	 * call does nothing.
	 */
	private void releaseBoard(){
    	if(handwritingBoard!=null){
    		handwritingBoard.release();
    		handwritingBoard = null;
    	}
    }
	      
    /**
     *  更新当前字显示的文本
     */
    void updateCurrentChar() {
    	
        SpannableString content = new SpannableString(text);        
        RelativeSizeSpan rss2 = new RelativeSizeSpan(SPAN_SCALE);       
        //获取当前拼接的编号        
        int position = (inputField.getAlignedCursor()) / 4;
        // Checked first: once the field holds one placeholder per prompt character (content length
        // / 4 equals the prompt length), the completion message wins over any cursor position.
        if(((inputField.getContent().length())/4) == text.length()){
        	promptView.setText("您已输入完毕！");
        	textView.setText("");
        	return;
        }

    	// A position outside the prompt leaves both views unchanged; otherwise that character is
    	// enlarged in the prompt and shown alone in textView as the tracing guide.
    	if(position >= 0 && position < text.length()){
	        content.setSpan(rss2, position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	               
	        textView.setText(text.subSequence(position, position + 1));        
	        promptView.setText(content);        

        }
    }

    /*
     * 按输入模式构建并显示签名对话框
     */
	public final void show() throws ConfigNotFoundException, BadFormatException {
		// Each branch builds its own view tree and a fresh Dialog; any Throwable while building is
		// caught at the end and reported as BadFormatException.
		final MassInputType mode = inputMode;
		try {
			if (mode == MassInputType.Normal) {
				float inputFontSize = configManager.getFitPxSize(30);
				float promptFontSize = configManager.getFitPxSize(20);
				// The difference is divided as int before widening, so 600 px and 500 px give a
				// margin of 50; it left-pads the input row to line up with the board.
				float sideMargin = (this.dialogWidth - this.boardWidth) / 2;
				float charTextSize = 75;
				// The size fields are overwritten in place here, so every later read of them sees
				// the scaled values.
				if (configManager.isBelow7InchDevice()) {
					// 按屏幕宽度的 90% 等比缩放各尺寸
					final double widthD = configManager.getScreenWidthPixals();
					final int paddingWidth = this.dialogWidth;
					// Scales everything so the dialog fills 90% of the screen width; for example a
					// 720 px screen and a 600 px dialog give mul = 648 / 600 = 1.08.
					float mul = (float) (widthD * 0.9 / paddingWidth);
					
					dialogWidth = (int) (dialogWidth * mul);
					boardHeight = (int) (boardHeight * mul);
					textWidth = (int) (textWidth * mul);
					sideMargin *= mul;
					boardWidth = (int) (boardWidth * mul);
					// The prompt gets 5 extra pixels before scaling, so it grows a little more
					// than the other sizes.
					promptHeight += 5;
					promptHeight = (int) (promptHeight * mul);
					fieldWidth = (int) (fieldWidth * mul);
					rowHeight = (int) (rowHeight * mul);
					buttonRowHeight = (int) (buttonRowHeight * mul);
					deleteHeight = (int) (deleteHeight * mul);
					deleteWidth = (int) (deleteWidth * mul);
										
					// Density over 160 is the display's scale factor; above 2.0 the guide
					// character goes from 75 to 112.5 and the font sizes are raised.
					if(configManager.getDeviceDensity() / 160 > 2.0F){
						charTextSize = 112.5F;
						promptFontSize = (float) (promptFontSize * 1.5);
						inputFontSize = (float) (promptFontSize * 1.5);
					}
					
				} 

				LinearLayout ll = new LinearLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(lp);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setBackgroundDrawable(configManager.getMultipleBackground());
				
				// Stacks the grey guide character under the drawing board, so strokes are drawn
				// over the letter being traced.
				FrameLayout flo = new FrameLayout(context);
		        FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(this.dialogWidth, boardHeight);
		        flo.setLayoutParams(para);
		        
		        RelativeLayout lv = new RelativeLayout(context);        
				RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);        
				lv.setLayoutParams(para2);        
				lv.setGravity(Gravity.RIGHT);
		        
		        // A zero-size focusable field with TYPE_NULL takes focus first, so inputField does
		        // not take focus and raise the soft keyboard when the dialog opens.
		        EditText dismissKeyboard = new EditText(context);
		        dismissKeyboard.setFocusable(true);
		        dismissKeyboard.setFocusableInTouchMode(true);
		        dismissKeyboard.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		        dismissKeyboard.setInputType(EditorInfo.TYPE_NULL);
		        dismissKeyboard.requestFocus();
		    	textView = new TextView(context);        
		    	textView.setLayoutParams(new ViewGroup.LayoutParams(textWidth, boardHeight));      
		    	textView.setBackgroundDrawable(configManager.getDoodleFrameWork());
		    	textView.setTextSize(charTextSize);
		    	textView.setGravity(Gravity.CENTER);        
		    	// The leading 5b is the alpha, which keeps the guide character translucent behind
		    	// the strokes.
		    	textView.setTextColor(Color.parseColor("#5b7b7e80"));
		    	
		    	// A failure here is only printed and leaves handwritingBoard null; the later calls
		    	// that use it are inside the outer catch.
		    	try {
					handwritingBoard = new DoodleView(context, configManager, this.dialogWidth, boardHeight, false, 2, signatureObj.antialias, true);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
		    	
		        // Order matters in a FrameLayout: the later child, the board, is drawn on top of
		        // the guide.
		        lv.addView(textView);
		        flo.addView(lv);
		        flo.addView(handwritingBoard);
		        
				RelativeLayout rl = new RelativeLayout(context);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rl.setLayoutParams(lp1);
				rl.setPadding((int)sideMargin, 0, 0, 0);
				
				ImageButton del = new ImageButton(context);
		        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(deleteWidth, deleteHeight);
		        rll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        rll.addRule(RelativeLayout.CENTER_VERTICAL);
		        del.setLayoutParams(rll);
		        del.setBackgroundDrawable(configManager.getDelete());
		        
		        inputField = new InputEditText(context);
		        // Glyphs per line in the field; for example a 500 px field and 50 px words give
		        // 10, and the constructor's check keeps the divisor positive.
		        inputField.setGroupSize(this.fieldWidth / signatureObj.mass_word_width);          
		        inputField.setInputType(InputType.TYPE_CLASS_TEXT  | InputType.TYPE_TEXT_FLAG_MULTI_LINE);     
		        inputField.setBackgroundDrawable(null);        
		        ViewGroup.LayoutParams parax = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		        inputField.setLayoutParams(parax);
		        inputField.setSingleLine(false);
		        inputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		        inputField.setTextSize(inputFontSize);
		        inputField.setLines(3);
		        inputField.setHorizontallyScrolling(false);
		        inputField.setLongClickable(false);
		        inputField.setTextIsSelectable(false);
		        
		        // Before API 14 the soft keyboard is kept off by TYPE_NULL; later levels call
		        // setShowSoftInputOnFocus(false) by reflection, and a failure is only printed,
		        // which leaves the keyboard behaviour unchanged.
		        if(Build.VERSION.SDK_INT < 14) {
		        	inputField.setInputType(EditorInfo.TYPE_NULL);
		        	inputField.requestFocus();
		        } else {//通过反射关闭获得焦点时弹出软键盘
					try {
						Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
						method.setAccessible(true);
						method.invoke(inputField, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		        
		        inputField.setLongClickable(false);
		        
		        // The change listener and the click listener both get this instance so they can
		        // call updateCurrentChar and the other package-level methods.
		        inputField.setChangeListener(new SignatureRefreshCallback(this));
		        inputField.setOnClickListener(new ClearClickListener(this));
		        
		        rl.addView(inputField);
		        rl.addView(del);
		        
		        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        promptView = new SpanTextView(context, this.boardWidth, this.promptHeight);     
		        promptView.setText(signatureObj.commitment);        
		        promptView.setTextColor(Color.parseColor("#7b7e80"));
		        promptView.setLineSpacing(configManager.getFitPxSize(16), 1.0F);
		        promptView.setFontSize(promptFontSize);
				// The prompt text is read back from promptView rather than from commitment, and
				// its length becomes the number of glyphs the field accepts.
				text = promptView.getText();
				wordCount = text.length();
				SpannableString content = new SpannableString(text);       
				RelativeSizeSpan rss2 = new RelativeSizeSpan(SPAN_SCALE);        
				content.setSpan(rss2, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				promptView.setText(content);
				// An empty commitment makes subSequence(0, 1) throw, and the outer catch reports
				// that as BadFormatException.
				textView.setText(text.subSequence(0, 1));
				inputField.totalLength = wordCount;
		      	// Finished strokes on the board reach this instance through this listener.
		      	handwritingBoard.setCaptureCompleteListener(new CaptureCompleteListener(this));
		      	
		      	ImageButton bt = new ImageButton(context);        
		        ImageButton ex = new ImageButton(context);        
		                
		        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);        
		        bt.setLayoutParams(p);        
		        ex.setLayoutParams(p);        
		        bt.setBackgroundDrawable(configManager.getOK());        
		        ex.setBackgroundDrawable(configManager.getCancel());        
		                
		        LinearLayout lx = new LinearLayout(context);        
		        lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		        lx.setGravity(Gravity.CENTER);        
		        LinearLayout userLine = new LinearLayout(context);        
		        // A fixed 100-design-unit spacer between the OK and Cancel buttons; -1 is
		        // MATCH_PARENT for the height.
		        userLine.setLayoutParams(new LinearLayout.LayoutParams(configManager.getFitPxSize(100), -1));
		        lx.addView(bt);
		        lx.addView(userLine); 
		        lx.addView(ex);
		        
		        ll.addView(dismissKeyboard);
		        ll.addView(new TextView(context), this.dialogWidth, this.dialogGap);
		        ll.addView(promptView, this.dialogWidth, this.promptHeight);
		        ll.addView(rl, this.dialogWidth, this.rowHeight);
		        ll.addView(flo, this.dialogWidth, this.boardHeight);
		        ll.addView(lx, this.dialogWidth, this.buttonRowHeight);     
		        // One listener serves OK, Cancel and Delete and tells them apart by the button
		        // instances passed in.
		        ThreeButtonTouchListener buttonListener = new ThreeButtonTouchListener(this, bt, ex, del);
		        bt.setOnTouchListener(buttonListener);        
		        ex.setOnTouchListener(buttonListener);        
		        del.setOnTouchListener(buttonListener);
				dialog = (themeResId != 0 ? (new Dialog(context, themeResId)) : (new Dialog(context)));
				dialog.setOnDismissListener(new NormalInputDismissListener(this));

				// Runs after the first-character highlight above, so supplied glyphs are appended
				// and the highlight moves to the next unwritten character.
				updateHints();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				// Only outside touches are blocked here; unlike the other modes this one never
				// calls setCancelable(false), so the Back key can still close it.
				dialog.setCanceledOnTouchOutside(false);
				// requestWindowFeature must come before the content view is set, so it precedes
				// show() and setContentView.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				dialog.getWindow().setContentView(ll);
				// Clearing both flags lets the window take focus and work with the input method,
				// which the field and the keyboard handling above rely on.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			} else if (mode == MassInputType.WhiteBoard) {
				// The nine-patch padding read below is subtracted from the board size so the board
				// fits inside the background frame.
				final Drawable carbonBackground = this.configManager.getMultiBackgroundScroll();
				final Rect padding = new Rect();
				final int spaceArea = this.buttonSpacing;
		    	
				final LinearLayout ll = new LinearLayout(this.context);
				final LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(tparams);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setBackgroundDrawable(carbonBackground);
				
				if (carbonBackground instanceof NinePatchDrawable)
	                ((NinePatchDrawable) carbonBackground).getPadding(padding);
				
	            final ImageButton bt = new ImageButton(this.context);
	            final ImageButton er = new ImageButton(this.context);
	            final ImageButton ex = new ImageButton(this.context);
	            
				// The board fills the screen width less the side padding, and the usable height
				// less the bottom bar and the top and bottom padding.
				ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(this.configManager.getScreenWidthPixals() - padding.left - padding.right, 
						this.configManager.getAppUsableAreaHeight() - this.bottomBarHeight - this.configManager.dipToPixel(padding.bottom) - this.configManager.dipToPixel(padding.top));
				this.boardView = new MassInputView(this, MassInputType.WhiteBoard, this.context, vParams, this.configManager, this.signatureObj, this.sizeConfig);

				final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
				bt.setLayoutParams(p);
				er.setLayoutParams(p);
				ex.setLayoutParams(p);
				bt.setBackgroundDrawable(this.configManager.getOK());
				er.setBackgroundDrawable(this.configManager.getEraser());
				ex.setBackgroundDrawable(this.configManager.getCancel());

				final LinearLayout lx = new LinearLayout(this.context);
				lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				lx.setGravity(Gravity.CENTER);
				
				LinearLayout userLine = new LinearLayout(this.context);
				LinearLayout userLine2 = new LinearLayout(this.context);
				
				// Each of the two spacers keeps the configured spacing unless three buttons plus
				// two spacers would overflow the board; then each takes half of what the buttons
				// leave, never below 0. For example a 600 px board with 150 px buttons and 200 px
				// spacing gives 850 > 600, so each spacer is (600 - 450) >> 1 = 75.
				int barWidth = spaceArea;
				final int buttonAllWidth = 3 * buttonWidth;
				if(2 * spaceArea + buttonAllWidth > vParams.width){
					barWidth = Math.max((vParams.width - buttonAllWidth)>>1, 0);
				}
				
				LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(barWidth, -1);
				userLine.setLayoutParams(lll);
				userLine2.setLayoutParams(lll);
				
				lx.addView(bt);
				lx.addView(userLine);
				lx.addView(er);
				lx.addView(userLine2);
				lx.addView(ex);

		        ll.addView(this.boardView);
		        // -1 is MATCH_PARENT, so the button row spans the dialog width at the fixed bottom
		        // bar height.
		        ll.addView(lx, -1, this.bottomBarHeight);
		        
		        // One listener serves OK, Eraser and Cancel and tells them apart by the button
		        // instances passed in.
		        final PenOkCancelTouchListener listener = new PenOkCancelTouchListener(this, bt, this.configManager, er, ex);
		        
		        bt.setOnTouchListener(listener);   
		        ex.setOnTouchListener(listener);  
		        er.setOnTouchListener(listener);
		        
				dialog = (this.themeResId != 0 ? (new Dialog(context, this.themeResId)) : (new Dialog(context)));
				dialog.setOnDismissListener(new PadDismissListener(this));

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				// Neither outside touches nor the Back key close this dialog, so it ends only
				// through the buttons.
				dialog.setCancelable(false);
				dialog.show();
				dialog.getWindow().setContentView(ll);
			} else if (mode == MassInputType.Scrollable) {
				final Drawable multiBackgroundScroll = configManager.getMultiBackgroundScroll();
				final int spaceArea = this.buttonSpacing;
				final Rect padding = new Rect();
				final LinearLayout ll = new LinearLayout(this.context);
				final LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(tparams);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setBackgroundDrawable(multiBackgroundScroll);
				if (multiBackgroundScroll instanceof NinePatchDrawable) {
					((NinePatchDrawable) multiBackgroundScroll).getPadding(padding);
				}
				final ImageButton bt = new ImageButton(this.context);
				final ImageButton ex = new ImageButton(this.context);

				ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(this.configManager.getScreenWidthPixals() - padding.left - padding.right, 
						this.configManager.getAppUsableAreaHeight() - this.bottomBarHeight - this.configManager.dipToPixel(padding.bottom) - this.configManager.dipToPixel(padding.top));
				this.boardView = new MassInputPanel(this, MassInputType.Scrollable, this.context, vParams, this.configManager, this.signatureObj, this.sizeConfig);
				
				final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
				bt.setLayoutParams(p);
				ex.setLayoutParams(p);
				bt.setBackgroundDrawable(this.configManager.getOK());
				ex.setBackgroundDrawable(this.configManager.getCancel());

				final LinearLayout lx = new LinearLayout(this.context);
				lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				lx.setGravity(Gravity.CENTER);
				LinearLayout userLine = new LinearLayout(this.context);
				int fixWidth = spaceArea;
				// If two buttons plus the spacer are wider than the panel content, the buttons
				// shrink to two thirds and the spacer becomes the content width minus one full
				// button width, capped at 30. For example 300 px content, 150 px buttons and 200
				// px spacing give 500 > 300, so the buttons become 100 px and the spacer min(150,
				// 30) = 30.
				final int buttonAllWidth = 2 * buttonWidth + spaceArea;
				
				if (buttonAllWidth > this.boardView.getContentWidth()) {//按钮总宽超出面板宽度时缩小按钮
					final LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(this.buttonWidth * 2 / 3, this.buttonHeight * 2 / 3);
					bt.setLayoutParams(p0);
					ex.setLayoutParams(p0);
					
					fixWidth = Math.max(this.boardView.getContentWidth() - this.buttonWidth, 0);
					if (fixWidth > 30) {
						fixWidth = 30;
					}
				}
				final LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(fixWidth, -1);
				userLine.setLayoutParams(lll);
				
				lx.addView(bt);
				lx.addView(userLine);
				lx.addView(ex);

		        ll.addView(this.boardView);
		        ll.addView(lx, -1, this.bottomBarHeight);
		        
		        final OkCancelTouchListener listener = new OkCancelTouchListener(this, bt, configManager, ex);
		        
		        bt.setOnTouchListener(listener);   
		        ex.setOnTouchListener(listener);  
		        
				dialog = (this.themeResId != 0 ? (new Dialog(context, this.themeResId)) : (new Dialog(context)));
				
				dialog.setOnDismissListener(new DismissListener(this));
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
		        dialog.setCancelable(false);
				dialog.show();
				dialog.getWindow().setContentView(ll);
			} else if (mode == MassInputType.TwoScreen) {
				final Drawable carbonBackground = this.configManager.getTwoScreenMainBg();
				final Rect padding = new Rect();
				
				final LinearLayout ll = new LinearLayout(this.context);
				final LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				ll.setLayoutParams(tparams);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setBackgroundDrawable(carbonBackground);
				
				if (carbonBackground instanceof NinePatchDrawable)
	                ((NinePatchDrawable) carbonBackground).getPadding(padding);
				
	            final ImageButton bt = new ImageButton(this.context);
	            final ImageButton ex = new ImageButton(this.context);
				ViewGroup.LayoutParams vParams = new ViewGroup.LayoutParams(this.configManager.getScreenWidthPixals() - padding.left - padding.right, 
						this.configManager.getAppUsableAreaHeight() - this.bottomBarHeight - this.configManager.dipToPixel(padding.bottom) - this.configManager.dipToPixel(padding.top));
				// The two-screen view gets the commitment text directly, and the result is later
				// read from signatureView rather than boardView.
				this.signatureView = new TwoScreenEditView(this.context, vParams, this.configManager, this.signatureObj.commitment, this.sizeConfig);

				final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(this.buttonWidth, this.buttonHeight);
				bt.setLayoutParams(p);
				ex.setLayoutParams(p);
				bt.setBackgroundDrawable(this.configManager.getOK());
				ex.setBackgroundDrawable(this.configManager.getCancel());

				final LinearLayout lx = new LinearLayout(this.context);
				lx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				lx.setGravity(Gravity.CENTER);
				LinearLayout userLine = new LinearLayout(this.context);
				LinearLayout userLine2 = new LinearLayout(this.context);
				LinearLayout userLine3 = new LinearLayout(this.context);
				// Three spacers get the same 200-design-unit width, and only userLine is placed in
				// the row.
				final LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(this.configManager.getFitPxSize(200), -1);
				userLine.setLayoutParams(lll);
				userLine2.setLayoutParams(lll);
				userLine3.setLayoutParams(lll);

				lx.addView(bt);
				lx.addView(userLine);
				lx.addView(ex);

		        ll.addView(this.signatureView);
		        ll.addView(lx, -1, this.bottomBarHeight);
				
		        final OkCancelTouchListener listener = new OkCancelTouchListener(this, bt, this.configManager, ex);
		        
		        bt.setOnTouchListener(listener);   
		        ex.setOnTouchListener(listener);  
		        
		        dialog = (this.themeResId != 0 ? (new Dialog(this.context, this.themeResId)) : (new Dialog(this.context)));
		        dialog.setOnDismissListener(new InputDismissListener(this));
		        
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				dialog.getWindow().setContentView(ll);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		} catch (final Throwable e) {
			throw new BadFormatException("out of memory, please clean up memory space");
		}
    }

    /*
     * 设置对话框主题
     */
	public final void setThemeResId(final int id) {
		this.themeResId = id;
	}

    /*
     * 设置回调对象
     */
    public final void setOnConfirmListener(final OnConfirmListener listener) {        this.confirmListener = listener;    
    }
    /**
     * 滚动模式下返回面板的缩略图，其他模式返回 null
     */
    public final Bitmap getScrollableBitmap(){
    	// Only the scrollable panel offers a thumbnail; every other mode returns null without
    	// touching boardView.
    	if(this.inputMode == MassInputType.Scrollable)
    	 return this.boardView.getThumbnail();
    	return null;
    }
    
    /**
     * Exports the board's strokes and shrinks them to fit the box in sizeConfig while keeping the
     * aspect ratio; an export error or a null export gives null, and an image already smaller than
     * the box is returned unscaled.
     */
    final Bitmap getSignatureBitmap(){
		CaptureParams params = sizeConfig;
		Bitmap bmp;
		try{
			bmp = handwritingBoard.exportBitmap();
		}
		catch(Throwable t){
			return null;
		}
		// Clears the board right after export, so the next character starts on an empty board.
		handwritingBoard.flush();
		if(bmp == null)
			return null;
		float width = bmp.getWidth();
		float height = bmp.getHeight();			
		Rect src, dest;
		Bitmap bitmap;
		Canvas canvas;
		Paint paint;
		
		// Compares aspect ratios to pick the side that limits the fit. With a 100×50 box (ratio 2)
		// and a 300×100 image (ratio 3) the width limits, giving 100×33; a 80×60 image (ratio
		// 1.33) is height-limited, giving 66×50.
		if((float) params.left / params.top >= width / height){
			if(height < params.top){
				return bmp;//不需缩放
			}
			src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			dest = new Rect(0, 0, (int)(params.top / height * width), params.top);
		}
		else{
			if(width < params.left){
				return bmp;//不需缩放
			}
			src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			dest = new Rect(0, 0, params.left, (int)(params.left / width * height));
		}
		bitmap = Bitmap.createBitmap(dest.width(), dest.height(),
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bmp, src, dest, paint);
		// The unscaled export is recycled once it has been drawn into the new bitmap, and only the
		// scaled copy is returned.
		bmp.recycle();
		return bitmap;
	}
    
	/**
	 * Dismisses first and then releases the board; handwritingBoard is null afterwards, so board
	 * methods must not be called after this.
	 */
	void dismissAndRelease(){
		dialog.dismiss();
		if (handwritingBoard != null){
			handwritingBoard.release();
			handwritingBoard = null;
		}
	}
    /**
     * 返回签名结果图片；普通模式下按行拼接各个字的图片
     */
	public final Bitmap getBitmap2(){
		// Normal mode needs the inputField built by show(); the other modes read the panel show()
		// created.
		final MassInputType mode = this.inputMode;
		if (mode == MassInputType.Normal) {
			Editable text = inputField.getEditableText();
			// Puts the spans in ascending index order in place, swapping whenever a later span has
			// a smaller index, so that text order does not decide glyph order.
			FaceSpan[] spans = text.getSpans(0, text.length(), FaceSpan.class);
			for (int i = 0; i < spans.length; i++) {
				for (int j = i; j < spans.length; j++) {
					if (spans[j].index < spans[i].index) {
						FaceSpan span = spans[i];
						spans[i] = spans[j];
						spans[j] = span;
					}
				}
			}
			Paint paint = new Paint(Paint.DITHER_FLAG);
			// Glyphs per row; the constructor's check keeps it above zero, so the modulus below
			// cannot divide by zero.
			short line = (short) signatureObj.mass_words_in_single_line;
			Bitmap bitmap = null;
			int height = 0, width = 0, yOffset = 0;

			for (int i = 0; i < spans.length; i++) {
				// The first glyph is the starting image and its height becomes the row height for
				// every row; an empty span list skips the loop and returns null.
				if (bitmap == null) {
					bitmap = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
					if (bitmap == null) {
						return null;
					}
					height = bitmap.getHeight();
				} else {
					Bitmap temp = ((BitmapDrawable) spans[i].getDrawable()).getBitmap();
					// Each index that is a multiple of the row length starts a new row: the image
					// grows by one row height and the glyph goes at the left. With 2 per row and
					// five 10×10 glyphs the result is 20×30, and the fifth glyph sits at (0, 20).
					if (i % line == 0) {
						Bitmap newb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + height, Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas();
						cv.setBitmap(newb);
						cv.drawBitmap(bitmap, 0, 0, paint);
						cv.drawBitmap(temp, 0, bitmap.getHeight() + 0, paint);
						yOffset += height;
						bitmap = newb.copy(Bitmap.Config.ARGB_8888, true);
						width = temp.getWidth();
					}	else if (yOffset != 0){
						Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						Canvas cv = new Canvas();
						cv.setBitmap(mutableBitmap);
						cv.drawBitmap(temp, width, yOffset, paint);
						width += temp.getWidth();
						bitmap = mutableBitmap.copy(Bitmap.Config.ARGB_8888, false);
					} else {
						Bitmap newb = Bitmap.createBitmap(bitmap.getWidth() + temp.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas cv = new Canvas();
						cv.setBitmap(newb);
						cv.drawBitmap(bitmap, 0, 0, paint);
						cv.drawBitmap(temp, bitmap.getWidth() + 0, yOffset, paint);
						width += temp.getWidth();
						bitmap = newb.copy(Bitmap.Config.ARGB_8888, false);
					}
				}
			}
			// Stores the sorted array so getSpans returns the spans in the order they were
			// stitched.
			this.spans = spans;
			return bitmap;
		}
		// TwoScreen reads signatureView, Scrollable and WhiteBoard read boardView, and any other
		// mode gives null.
		if (mode != MassInputType.Scrollable && mode != MassInputType.WhiteBoard) {
			if (mode == MassInputType.TwoScreen) {
				return this.signatureView.getSignatureImage();
			}
			return null;
		}
		return this.boardView.getSignatureImage();
	}

	/**
	 * Returns the caller's spans until getBitmap2 runs in Normal mode, and the sorted array after
	 * that.
	 */
	public final FaceSpan[] getSpans(){
		return spans;
	}
    
}
