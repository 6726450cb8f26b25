/*
 * Base for modal dialogs built on scene2d's Dialog, fixed in place and size and padded from
 * SizingHelper values. A named skin drawable can be set as the background. A non-null title
 * replaces the default title contents with a styled TextView from createTitle, which subclasses
 * can override. Enter and Escape are both bound to the result false. closeScheduled arms a timer
 * that result cancels, so the timer and result share the closeTask field.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.util.SizingHelper;

public class ModalDialog extends Dialog {
    public static final int RESULT_CLOSED = -1;
    protected String LOG = getClass().getSimpleName();
    private Timer.Task closeTask;

    public ModalDialog(String title, Skin skin, final String background) {
        // A null title becomes empty text for the base class, and the custom title row is then
        // skipped.
        super(title == null ? "" : title, skin, "dialog");
        initialize(background);
        if (title != null)initTitleWithLabel(title);
    }

    public ModalDialog(String title, Skin skin, String style, final String background){
        super(title == null ? "" : title, skin, style);
        initialize(background);
        if (title != null)initTitleWithLabel(title);
    }

    protected TextView createTitle(String title){
        return new TextView(title, getSkin(), "dialog_caption", SizingHelper.fontSizeBig);
    }

    private void initTitleWithLabel(String title){
        Table title_table = getTitleTable();
        // clear removes whatever the base constructor put in the title table before the TextView
        // is added.
        title_table.clear();
        if (title != null){
            title_table.add(createTitle(title)).center().row();
        }
    }

    private void initialize(String background) {
        getContentTable().pad(SizingHelper.sw2);
        pad(SizingHelper.sw2*2f);
        setModal(true);
        setMovable(false);
        setResizable(false);
        key(Input.Keys.ENTER, false).key(Input.Keys.ESCAPE, false);
        padTop(SizingHelper.screenHeight/10f);
        padBottom(SizingHelper.screenHeight*0.02f);

        if (background != null)background(background);

        // Layout runs once now, so the paddings and background set above are applied before the
        // dialog is first shown.
        invalidateHierarchy();
        layout();
    }

    @Override
    public float getPrefWidth() {
        // The width is 80% of the window less twice sw2. For a 1000 px window that is 800 - 2*sw2.
        return Gdx.graphics.getWidth()*0.8f - (SizingHelper.sw2*2);
    }

    @Override
    public OwnStage getStage(){
        return (OwnStage) super.getStage();
    }

    /**
     * After delay seconds the dialog hides and reports RESULT_CLOSED (-1), so result() must accept
     * an Integer. A result reported earlier cancels this; hiding alone does not.
     */
    public void closeScheduled(float delay){
        closeTask = Timer.schedule(new Timer.Task() {
            public void run () {
                hide();
                result(RESULT_CLOSED);
            }
        }, delay);
    }

    @Override
    protected void result(Object object) {
        // Subclasses that override result must call super, or a pending scheduled close still
        // fires after their own result.
        if (closeTask != null) closeTask.cancel();
    }
}
