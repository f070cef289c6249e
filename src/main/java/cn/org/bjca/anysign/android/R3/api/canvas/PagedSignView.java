/*
 * Abstract FrameLayout that hosts a signature renderer picked by MassInputType and lays a
 * right-aligned panel of previous/next page buttons over it. The constructor fills in defaults on
 * the SignatureObj and CaptureParams it is given, then rebuildLayout sizes everything through
 * adjustViewDip, creates the renderer and builds the button panel. All five SignController methods
 * forward to the shared renderer field. ScrollButtonTouchListener reads the same field to page, so
 * the renderer is set during construction, before any button can be touched.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.R3.api.MassInputType;
import cn.org.bjca.anysign.android.R3.api.SignatureObj;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignController;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignLifecycle;
import cn.org.bjca.anysign.android.R3.api.canvas.base.SignRenderer;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

/**
 * 该类定义了分页方式的公共逻辑
 */
public abstract class PagedSignView extends FrameLayout implements SignController, SignLifecycle {
	private SignatureObj signatureObj;
	/**
	 * Offsets and scale for getSignatureImage; the scale is normalised in the constructor before
	 * it is stored here.
	 */
	private CaptureParams captureParams;
	private final ConfigManager config;
	private final Context context;

	/**
	 * Start as design sizes; adjustViewDip overwrites them in place with fitted pixel sizes, so
	 * after construction they hold pixels.
	 */
	private int viewHeight = 640;
	private int viewWidth = 1225;

	/**
	 * Width kept for the page-button panel; it is also passed to the renderer as its margin
	 * argument.
	 */
	private int panelWidth = 100;
	private int panelHeight = 640;

	private ViewGroup.LayoutParams layoutParams;
	/**
	 * Package-visible so ScrollButtonTouchListener can call pageUp and pageDown on it.
	 */
	SignRenderer renderer;
	private MassInputType inputType = MassInputType.Scrollable;
	private RelativeLayout pageControls;

	/**
	 * Cache built lazily by getInputTypeOrdinals and shared by every instance.
	 */
	private static int[] ordinalMap;

	private PagedSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.config = ConfigManager.getInstance(context, null);
		this.context = context;
	}

	public PagedSignView(MassInputType type, Context context, ViewGroup.LayoutParams layoutParams, ConfigManager config, SignatureObj signatureObj, CaptureParams captureParams) {
		super(context);

		this.config = config;
		this.context = context;

		// A null type keeps the Scrollable default.
		if (type != null) {
			this.inputType = type;
		}

		// A missing commitment becomes a string of COMMITMENT_LENGTH (40) spaces. This changes the
		// caller's object.
		if (signatureObj.commitment == null) {
			byte[] commitment_byte = new byte[COMMITMENT_LENGTH];
			for (int i = 0; i < COMMITMENT_LENGTH; i++) {
				commitment_byte[i] = ' ';
			}
			signatureObj.commitment = new String(commitment_byte);
		}
		// Out-of-range scales fall back to DEFAULT_SCALE. For example, 0 or 100 becomes 25, while
		// 99 is kept.
		if (captureParams.scale <= 0 || captureParams.scale > MAX_SCALE) {
			captureParams.scale = DEFAULT_SCALE;
		}
		this.captureParams = captureParams;

		this.signatureObj = signatureObj;

		// Runs after captureParams is stored, because the WhiteBoard renderer receives
		// captureParams.
		rebuildLayout(layoutParams, signatureObj);
	}

	private void rebuildLayout(ViewGroup.LayoutParams layoutParams, SignatureObj signatureObj) {

		ConfigManager config = this.config;
		Context context = this.context;
		// Stored before adjustViewDip so that the size clamp uses these params.
		this.layoutParams = layoutParams;

		adjustViewDip();

		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Maps the enum through fixed branch numbers. Scrollable gives 1 and builds
		// ScrollableSignView; WhiteBoard gives 4 and builds SignatureScrollView.
		switch (getInputTypeOrdinals()[inputType.ordinal()]) {
		case 1:
			renderer = new ScrollableSignView(this, context, new ViewGroup.LayoutParams(viewWidth, viewHeight), config, panelWidth, signatureObj);
			break;
		case 4:
			renderer = new SignatureScrollView(context, new ViewGroup.LayoutParams(viewWidth, viewHeight), config, panelWidth, signatureObj, captureParams);
			break;
		}

		// Overlay as wide as the renderer's content and as tall as the view; right gravity pins
		// the button panel to its right edge.
		RelativeLayout pseudoScrollView = new RelativeLayout(context);
		pseudoScrollView.setLayoutParams(new RelativeLayout.LayoutParams(renderer.getContentWidth(), viewHeight));
		pseudoScrollView.setGravity(Gravity.RIGHT);

		pageControls = new RelativeLayout(context);
		pageControls.setLayoutParams(new RelativeLayout.LayoutParams(panelWidth, panelHeight));
		pageControls.setGravity(Gravity.CENTER_HORIZONTAL);
		pageControls.setPadding(config.getFitPxSize(9), 0, 0, 0);

		LinearLayout upperPanel = new LinearLayout(context);
		upperPanel.setOrientation(LinearLayout.VERTICAL);
		upperPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		upperPanel.setGravity(Gravity.CENTER);
		LinearLayout downPanel = new LinearLayout(context);
		downPanel.setOrientation(LinearLayout.VERTICAL);
		downPanel.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		downPanel.setGravity(Gravity.CENTER);

		// The upper group is aligned to the panel top and the lower group to the bottom, each
		// inset 15 fitted pixels from its edge.
		upperPanel.setPadding(0, config.getFitPxSize(15), 0, 0);
		((RelativeLayout.LayoutParams) upperPanel.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		downPanel.setPadding(0, 0, 0, config.getFitPxSize(15));
		((RelativeLayout.LayoutParams) downPanel.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		LinearLayout.LayoutParams scrollBtnLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageButton scrollUpBtn = new ImageButton(context);
		ImageButton scrollDownBtn = new ImageButton(context);

		TextView scrollUpMark = new TextView(context);
		TextView scrollDownMark = new TextView(context);

		scrollUpBtn.setBackgroundDrawable(config.getScrollUp());
		scrollDownBtn.setBackgroundDrawable(config.getScrollDown());
		scrollUpBtn.setLayoutParams(scrollBtnLayout);
		scrollDownBtn.setLayoutParams(scrollBtnLayout);

		scrollUpMark.setPadding(0, 0, 0, config.getFitPxSize(7));
		scrollDownMark.setPadding(0, config.getFitPxSize(7), 0, 0);

		scrollUpMark.setTextSize(config.pixelToDp(15));
		scrollDownMark.setTextSize(config.pixelToDp(15));
		scrollUpMark.setTextColor(0xe9eaf1f9);
		scrollDownMark.setTextColor(0xe9eaf1f9);
		scrollUpMark.setText("上一页");
		scrollDownMark.setText("下一页");
		scrollUpMark.setLayoutParams(scrollBtnLayout);
		scrollDownMark.setLayoutParams(scrollBtnLayout);

		// One listener serves both buttons and tells them apart by identity.
		ScrollButtonTouchListener touchListener = new ScrollButtonTouchListener(this, scrollUpBtn, config, scrollDownBtn);
		scrollUpBtn.setOnTouchListener(touchListener);
		scrollDownBtn.setOnTouchListener(touchListener);

		upperPanel.addView(scrollUpMark);
		upperPanel.addView(scrollUpBtn);
		downPanel.addView(scrollDownBtn);
		downPanel.addView(scrollDownMark);

		pageControls.addView(upperPanel);
		pageControls.addView(downPanel);

		pseudoScrollView.addView(pageControls);

		// The renderer is added first, so the overlay draws above it.
		addView((View) renderer);
		addView(pseudoScrollView);
	}

	public abstract void refreshContent();

	@Override
	public void adjustViewDip() {
		ConfigManager config = this.config;
		ViewGroup.LayoutParams layoutParams = this.layoutParams;
		// Each size is fitted, then capped by the stored params. For example, a fitted height of
		// 800 with params height 600 becomes 600. Panel sizes are fitted but not capped.
		viewHeight = config.getFitPxSize(viewHeight);
		viewWidth = config.getFitPxSize(viewWidth);
		if (layoutParams != null) {
			if (viewHeight > layoutParams.height) {
				viewHeight = layoutParams.height;
			}
			if (viewWidth > layoutParams.width) {
				viewWidth = layoutParams.width;
			}
		}
		panelWidth = config.getFitPxSize(panelWidth);
		panelHeight = config.getFitPxSize(panelHeight);
	}

	@Override
	public final boolean isSigned() {
		return renderer.hasContent();
	}

	@Override
	public final Bitmap getSignatureImage() {

		// Crops using the capture offsets and the normalised scale, and passes the commitment text
		// along.
		return renderer.renderSignature(captureParams.left, captureParams.top, captureParams.scale, signatureObj.commitment);
	}

	@Override
	public final void clear() {
		renderer.clear();
	}

	@Override
	public final void redo() {
		renderer.redo();
	}

	@Override
	public final void undo() {
		renderer.undo();
	}

	@Override
	public void destroy() {
	}

	public final Bitmap getThumbnail() {
		return renderer.getThumbnail();
	}

	public final int getContentWidth() {
		return renderer.getContentWidth();
	}

	// 将 MassInputType 的序号映射为固定的分支编号
	private static int[] getInputTypeOrdinals() {
		// Built on first use. Slots for constants with no branch stay 0, which matches no case.
		if (ordinalMap == null) {
			int[] map = new int[MassInputType.values().length];
			try {
				// Each slot is guarded on its own, so a NoSuchFieldError for one constant still
				// lets the others be filled.
				map[MassInputType.Normal.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[MassInputType.Scrollable.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[MassInputType.TwoScreen.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[MassInputType.WhiteBoard.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			ordinalMap = map;
		}
		return ordinalMap;
	}
}
