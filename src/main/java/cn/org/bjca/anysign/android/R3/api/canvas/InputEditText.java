package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * {@link cn.org.bjca.anysign.android.R3.api.canvas.InputEditText} is the enhanced {@link android.widget.EditText} for inputing
 * fixed-length symbol blocks.
 * 
 */
public final class InputEditText extends EditText {

    private ChangeListener changeListener;

    /**
     * InputMethodManager
     */
    private InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    private int counter;

    private EditState state = EditState.STATE_EDIT;

    /**
     * Input Filter
     */
    private InputFilter[] filters = new InputFilter[] { new FaceFilter() };

    /**
     * Size of each group
     */
    private int groupSize = 9;

    private Context context;

    private int charCount = 0;

    /**
     * Size of character block
     */
    private int blockLength = 4;

    /**
     * Content
     */
    private Editable content = Editable.Factory.getInstance().newEditable("");

    /**
     * Number of deletions made before the end of the content
     */
    private int pendingDeletes = 0;

    private int reserved;

    /**
     * {@link #InputEditText(Context)} constructor allows creating this view programmatically.
     * 
     * @param context
     *            The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    public InputEditText(Context context) {
        super(context);

        setGravity(Gravity.TOP);

        // Keeps the soft keyboard from taking the whole screen, so the blocks stay visible while
        // typing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        // Long click, text selection and the selection action mode are all disabled. The content
        // then changes only through insertText, appendText and deleteText.
        setLongClickable(false);

        setTextIsSelectable(false);

        setCustomSelectionActionModeCallback(new EmptyActionModeCallback(this));

        setOnTouchListener(null);
    }

    private InputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.TOP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }
    }

    public enum EditState {
        STATE_EDIT, STATE_DELETE
    }

    private void setState(EditState state) {
        this.state = state;
    }

    private EditState getState() {
        return this.state;
    }

    private boolean isGroupBoundary(int index) {
        // The period is groupSize * blockLength + 1. With the defaults 9 * 4 + 1 = 37, so indexes
        // 0, 37, 74 are boundaries.
        return index % (this.groupSize * this.blockLength + 1) == 0;
    }

    final class FaceFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null accepts the source unchanged. Any text other than exactly "face" is
            // replaced by an empty sequence, which rejects it.
            if (source.toString().equals("face")) {
                return null;

            } else {
                return source.subSequence(start, start);
            }
        }
    }

    /**
     * Insert a symbol block to current caret position.
     * 
     * @param index
     *            The caret index.
     * @param text
     *            The text to be inserted.
     * @return The latest content of this view.
     */
    public Editable insertText(final int index, CharSequence text) {
        // Only whole blocks are counted: 8 characters with blockLength 4 add 2, and 6 characters
        // add 1.
        this.charCount += text.length() / this.blockLength;
        this.content.insert(index, text);
        int selection = 0;

        // The view text is rebuilt from a copy of content, which holds the authoritative text.
        // This keeps the view's editable separate from it.
        this.getEditableText().delete(0, this.getEditableText().length());
        Editable newContent = copyContent();
        this.getEditableText().append(newContent);

        // Each insert pays back one pending delete. When the count reaches 0, edit state resumes
        // and the caret jumps to the end. Otherwise, or with none pending, the caret follows the
        // inserted text.
        if (this.pendingDeletes > 0 && --this.pendingDeletes == 0) {
            this.state = EditState.STATE_EDIT;
            selection = this.length();

        } else {
            selection = index + text.length();
        }

        this.setSelection(selection);

        this.notifyChange();
        return this.getEditableText();
    }

    /**
     * {@link #appendText(CharSequence)} is used for appending a symbol block to the tail.
     * 
     * @param text
     *            The symbol block.
     * @return The newly text of this view.
     */
    public Editable appendText(CharSequence text) {
        // Counts exactly one block whatever the text length, and sets edit state without touching
        // pendingDeletes.
        this.charCount++;
        this.state = EditState.STATE_EDIT;

        this.content.append(text);

        this.getEditableText().delete(0, this.getEditableText().length());
        Editable newContent = copyContent();
        this.getEditableText().append(newContent);

        this.notifyChange();
        return this.getEditableText();
    }

    /**
     * {@link #setGroupSize(int)} sets the character count per group.
     * 
     * @param size
     *            The number of characters that each group could accommodate.
     */
    public void setGroupSize(int size) {
        // Zero or negative sizes are ignored, keeping the previous value, which is used as a
        // divisor.
        if (size > 0) {
            this.groupSize = size;
        }
    }

    /**
     * Delete the block before the aligned cursor position.
     * 
     * @return A boolean value to indicate whether it deleted successfully.
     */
    public boolean deleteText() {
        int cursor = this.getAlignedCursor();

        // With less than one block before the cursor nothing is removed, charCount is unchanged,
        // and false is returned.
        if ((cursor - this.blockLength) < 0) {
            return false;

        } else {
            this.charCount--;
        }

        // A delete away from the end switches to delete state once and hides the keyboard. Each
        // such delete adds one to pendingDeletes, which later inserts count down.
        if (cursor != this.length()) {
            if (this.state == EditState.STATE_EDIT) {
                this.state = EditState.STATE_DELETE;
                inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            this.pendingDeletes++;
        }

        // Removes exactly one block ending at the aligned cursor. The caret lands at the start of
        // the removed block.
        this.content.delete(cursor - this.blockLength, cursor);
        Editable newContent = copyContent();

        this.getEditableText().delete(0, this.getEditableText().length());
        this.getEditableText().append(newContent);

        this.setSelection(cursor - this.blockLength);

        this.notifyChange();

        return true;
    }

    public Editable getContent() {
        return this.content;
    }

    private Editable copyContent() {
        return Editable.Factory.getInstance().newEditable(this.content);
    }

    private void notifyChange() {
        if (this.changeListener != null) {
            this.changeListener.onChanged();
        }
    }

    private ChangeListener getChangeListener() {
        return this.changeListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public int totalLength = 0;

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    private int getPageCount() {
        int pageCount = 0;

        pageCount = this.totalLength / this.groupSize;

        // A remainder adds a page only when at least one full group exists: totalLength 20 with
        // groupSize 9 gives 3, but 5 gives 0.
        if (!(this.totalLength % this.groupSize == 0)) {
            if (pageCount != 0) {
                pageCount++;
            }
        }

        return pageCount;
    }

    public int getAlignedCursor() {
        int cursor = this.getSelectionStart();

        // Off a block boundary the cursor moves on to the end of its block: with blockLength 4,
        // selection 3 gives 4 and selection 5 gives 8.
        if (!(cursor % this.blockLength == 0)) {
            cursor += this.blockLength - cursor % this.blockLength;
        }
        return cursor;
    }

    public int getCharCount() {
        return this.charCount;
    }

    final class BlockingInputConnection extends InputConnectionWrapper {
        private InputEditText owner;

        public BlockingInputConnection(InputConnection target, boolean mutable) {
            super(target, false);
            this.owner = InputEditText.this;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Committed IME text is reported as handled but never reaches the editor.
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Space is swallowed. Delete acts on key up only, so one press removes one block.
            // Every key event is reported as handled.
            if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
                return true;

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                this.owner.deleteText();
            }

            return true;
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection original = super.onCreateInputConnection(outAttrs);
        BlockingInputConnection bic = new BlockingInputConnection(original, false);

        return bic;
    }

    /**
     * {@link ChangeListener} is a callback listener, which could be used as the parameter, and passed to the method.
     * 
     * @see cn.org.bjca.anysign.android.R3.api.canvas.InputEditText#setChangeListener(cn.org.bjca.anysign.android.R3.api.canvas.InputEditText.ChangeListener)
     */
    public static interface ChangeListener {
        public void onChanged();
    }
}
