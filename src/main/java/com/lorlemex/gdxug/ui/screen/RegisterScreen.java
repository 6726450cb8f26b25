/*
 * Sign-in screen offering VK, Google, or a local name-plus-avatar login, with all three reporting
 * through one callback built in the constructor. show() builds and animates a vertical stack of
 * logo, description, prompt label, social buttons and a no-social button, then builds a hidden
 * local-login form that the no-social button cross-fades in and the form's back button fades out
 * again. Both social buttons share acceptedPolicy, so accepting the policy dialog once skips it
 * for either provider. A successful login stores the profile, authenticates with the returned
 * token and leads to StartScreen, while back on this screen exits the app.
 */
package com.lorlemex.gdxug.ui.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.mirator.gdx_core.OwnStage;
import com.mirator.gdx_core.actors.GdxTextButton;
import com.mirator.gdx_core.actors.TextView;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.dialog.PrivatePolicyDialog;
import com.mirator.gdx_core.dialog.SignInDialog;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;

import java.util.Locale;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class RegisterScreen extends BaseHelperScreen {
    /**
     * Heights and margins as fractions of screen height, stacked upward from offsetBottom:
     * no-social button, margin, social block, margin, label, margin, description, a negative
     * margin that makes the logo overlap the description, then the logo. At height 1000 this gives
     * offsetBottom 100, social block bottom 260, label bottom 410, description bottom 580 and logo
     * bottom 680, which overlaps the description top at 730 by 50. Only offsetBottom is in pixels,
     * taken from the inherited height when the field initializers run, and buttonsHeight is filled
     * in by show().
     */
    float btnNoSocialHeight = 0.1f, socialBlockHeight = 0.1f, labelHeight = 0.1f,
            logoDescHeight = 0.15f, logoHeight = 0.25f, offsetBottom = height * 0.1f,
            marginBetweenNoSocialAndSocialBlock = 0.06f,
            marginBetweenSocialBlockAndLabel = 0.05f,
            marginBetweenLabelAndLogoDesc = 0.07f,
            marginBetweenLogoDescAndLogo = -0.05f,
            buttonsHeight;

    GdxTextButton buttonNoSocial;
    Table noSocialLoginBlock, socialButtonsBlock;
    Image imageLogo;
    Image logoDescription;
    TextView label;
    Image avatarImage;
    TextField userNameTextField;


    /**
     * Starts false for each new screen instance and is set only when a policy dialog returns
     * RESULT_ACCEPTED, after which both social buttons start auth directly.
     */
    private boolean acceptedPolicy = false;
    /**
     * The one callback passed to VK, Google and local auth, so success and error handling are
     * identical for all three.
     */
    private UIObjectErrCallback<String,UserProfile> signInUIcallback;
    /**
     * Absolute path of the last picked avatar, null until the first pick; it also marks that
     * avatarImage holds a texture created here, and local login refuses to proceed while it is
     * null.
     */
    String imageFilePath = null;
    private Runnable onImageFromFileSystemLoaded;

    public RegisterScreen() {

        game.initSigninInterfaces();
        signInUIcallback = new UIObjectErrCallback<String, UserProfile>() {
            @Override
            public boolean onSuccess(final UserProfile ob) {
                // The auth result may arrive off the render thread, so all stage work is posted
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stage.closeCurrentDialogIfActive();
                        Gdx.app.log(LOG, " signInUIcallback success");
                        connector.updateUserProfile(ob);
                        connector.auth(ob.token);
                        hideNotification();

                        // Every %s in the localized welcome string is replaced with the user's
                        // name; the move to StartScreen happens only in result(), after the dialog
                        // is closed, and closeScheduled(1.2f) is requested right after the dialog
                        // is shown.
                        final SignInDialog dialog = new SignInDialog(I18n.get("welcome_string").replace("%s", ob.name), skin) {
                            @Override
                            protected void result(Object object) {
                                stage.closeCurrentDialogIfActive();
                                stage.moveToScene(new StartScreen());
                                super.result(object);
                            }
                        };
                        stage.showDialog(dialog);
                        dialog.closeScheduled(1.2f);
                    }
                });
                return false;
            }

            @Override
            public boolean onError(final String ob) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(game == null) return;
                        stage.closeCurrentDialogIfActive();
                        hideNotification();

                        Gdx.app.log(LOG, " signInUIcallback error " + ob);
                        // A cancelled login still closes any dialog and hides the notification but
                        // shows no toast, while any other error string gets the generic
                        // register_error toast.
                        if ("CANCELLED".equals(ob)) {
                            return;
                        }
                        game.showToast(I18n.get("register_error"));
                    }
                });
                return false;
            }
        };
        // Run by the camera and gallery pickers; the chosen path is read back from game, and a
        // null path leaves the current avatar untouched.
        onImageFromFileSystemLoaded = new Runnable() {
            @Override
            public void run() {
                String imagePath = game.getImageFilePath();
                if (imagePath == null) return;
                // avatarImage is built with no drawable, so this cast is guarded by imageFilePath,
                // which is non-null only after a texture has been set below.
                if (imageFilePath != null) ((TextureRegionDrawable) avatarImage.getDrawable()).getRegion().getTexture().dispose();
                imageFilePath = imagePath;
                FileHandle rawAvatarfh = Gdx.files.absolute(imageFilePath);
                // Each pick creates a new Texture from the absolute path; the previous pick's
                // texture is disposed above.
                avatarImage.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(rawAvatarfh))));
            }
        };

        // Logs only whether a stored token exists, never its value.
        Gdx.app.debug(LOG, "user auth token " + (BeanStoreManager.getAuthToken() != null ? "present" : "absent"));
    }

    @Override
    protected OwnStage initStage() {
        stage = new OwnStage(new ScreenViewport(), game) {
            @Override
            public void onBackPressed() {
                Gdx.app.exit();
            }
        };
        return stage;
    }

    @Override
    public void show() {
        super.show();
        Gdx.graphics.setContinuousRendering(true);
        String lang = Locale.getDefault().getLanguage();
        Gdx.app.log(LOG, "loading locale " + lang);
        if (lang == null) {
            lang = "en";
        } else {
            switch (lang) {
                case "ru":
                case "en":
                    break;
                default:
                    lang = "en";
                    break;
            }
        }
        Gdx.app.log(LOG, "loading assets for language " + lang);
        // The logo is 5/4 as wide as tall (250 px tall gives 312.5 wide at height 1000) and starts
        // centred above the top edge, so the move at the end of show() slides it down into place.
        imageLogo = new Image(new TextureRegionDrawable(new TextureRegion(new Texture("images/logo.png"))));
        float logoHeightPx = height * logoHeight;
        imageLogo.setSize(logoHeightPx * 5 / 4, logoHeightPx);
        imageLogo.setPosition(SizingHelper.screenWidth / 2, SizingHelper.screenHeight + logoHeightPx, Align.center);
        stage.addActor(imageLogo);

        TextButton buttonVkSignin = new GdxTextButton("", "login-vk", 0.6f, 0.2f);
        buttonVkSignin.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.log(LOG, "Vk signin");

                // The first tap opens the policy dialog, and the auth call is then made from the
                // dialog's result, so the user does not have to tap again after accepting.
                if (acceptedPolicy) {
                    showOverlayWithProgress(I18n.get("please_wait"));
                    game.runVkAuth(signInUIcallback);
                } else {
                    PrivatePolicyDialog dialog = new PrivatePolicyDialog(skin) {
                        @Override
                        protected void result(Object object) {
                            // Only RESULT_ACCEPTED is treated as acceptance. Any other result
                            // leaves acceptedPolicy false, so the dialog shows again on the next
                            // tap.
                            if (PrivatePolicyDialog.RESULT_ACCEPTED == (int) object) {
                                acceptedPolicy = true;
                                showOverlayWithProgress(I18n.get("please_wait"));
                                game.runVkAuth(signInUIcallback);
                            }
                        }
                    };
                    dialog.show(stage);

                }
            }
        });

        TextButton buttonSignInGoogle = new GdxTextButton("", "login-google", 0.6f, 0.2f);
        buttonSignInGoogle.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Gdx.app.log(LOG, "Google signin");
                // Same gating as the VK button, sharing the same acceptedPolicy flag.
                if (acceptedPolicy) {
                    showOverlayWithProgress(I18n.get("please_wait"));
                    game.runGoogleAuth(signInUIcallback);
                } else {
                    PrivatePolicyDialog dialog = new PrivatePolicyDialog(skin) {
                        @Override
                        protected void result(Object object) {
                            if (PrivatePolicyDialog.RESULT_ACCEPTED == (int) object) {
                                acceptedPolicy = true;
                                showOverlayWithProgress(I18n.get("please_wait"));
                                game.runGoogleAuth(signInUIcallback);
                            }
                        }
                    };
                    dialog.show(stage);

                }
            }
        });

        socialButtonsBlock = new Table();
        // buttonsHeight (100 px at height 1000) sizes both square social buttons, with a third of
        // it (about 33 px) as right padding; it is reused for the camera and gallery buttons, so
        // it must be set before constructNoSocialLoginBlock runs.
        buttonsHeight = height * socialBlockHeight;
        float margin = buttonsHeight / 3;
        socialButtonsBlock.add(buttonVkSignin).fill().size(buttonsHeight).padRight(margin);
        socialButtonsBlock.add(buttonSignInGoogle).fill().size(buttonsHeight).padRight(margin).row();
        socialButtonsBlock.setHeight(buttonsHeight);
        // Starts at twice the screen width, off the right edge, at its final y, so the delayed
        // move later in show() slides it in horizontally.
        socialButtonsBlock.setPosition(width * 2, offsetBottom + height * (btnNoSocialHeight + marginBetweenNoSocialAndSocialBlock), Align.bottom);
        stage.addActor(socialButtonsBlock);

        buttonNoSocial = new GdxTextButton(I18n.get("signin_nosocial"), skin, "buttonSolidBlue", SizingHelper.fontSizeMedium);
        buttonNoSocial.setSize(width * 0.85f, btnNoSocialHeight * height);
        // Centre placed one button height below zero, so the button stays off screen until its
        // delayed rise to offsetBottom.
        buttonNoSocial.setPosition(width / 2, -btnNoSocialHeight * height, Align.center);
        stage.addActor(buttonNoSocial);
        buttonNoSocial.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Sign-in controls fade and end invisible, so they stop receiving input, while
                // logo and description only fade to transparent. This listener reads label,
                // logoDescription and noSocialLoginBlock, which are created later in show(), so it
                // relies on show() having finished before the first click.
                buttonNoSocial.addAction(sequence(Actions.fadeOut(0.6f), Actions.visible(false)));
                socialButtonsBlock.addAction(sequence(Actions.fadeOut(0.7f), Actions.visible(false)));
                label.addAction(sequence(Actions.fadeOut(0.7f), Actions.visible(false)));
                imageLogo.addAction(Actions.sequence(Actions.delay(0.2f), Actions.fadeOut(0.6f)));
                logoDescription.addAction(Actions.sequence(Actions.delay(0.3f), Actions.fadeOut(0.6f)));
                // visible(true) must come before fadeIn because the block was left invisible at
                // alpha 0 in constructNoSocialLoginBlock.
                noSocialLoginBlock.addAction(Actions.sequence(Actions.delay(0.3f), Actions.visible(true), Actions.fadeIn(0.6f)));

            }
        });

        label = new TextView(I18n.get("need_signin"), skin, "default", Align.center, Align.center, SizingHelper.fontSizeBig);
        label.setPosition(width / 2, offsetBottom + height * (btnNoSocialHeight + marginBetweenNoSocialAndSocialBlock + socialBlockHeight + marginBetweenSocialBlockAndLabel), Align.bottom);
        stage.addActor(label);

        logoDescription = new Image(new TextureRegionDrawable(new TextureRegion(new Texture("images/logo_description.png"))));
        // The description is 1.53 times as wide as tall, so 150 px tall gives 229.5 wide at height
        // 1000.
        logoDescription.setSize(1.53f * height * logoDescHeight, height * logoDescHeight);
        logoDescription.setPosition(SizingHelper.screenWidth / 2, offsetBottom + height * (btnNoSocialHeight + marginBetweenNoSocialAndSocialBlock + socialBlockHeight + marginBetweenSocialBlockAndLabel + labelHeight + marginBetweenLabelAndLogoDesc), Align.bottom);
        // Starts at a fifth of its size and is scaled to full size after a 0.3 s delay below.
        logoDescription.setScale(0.2f);
        stage.addActor(logoDescription);


        // Intro timeline in seconds: the logo slides down from 0 to 1.7, the description grows
        // from 0.3 to 1.3, the label (made transparent at once) fades in from 1.2 to 2.5, the
        // social block slides in from 2.2 to 3.9, and the no-social button rises from 3.0 to 4.7.
        imageLogo.addAction(moveToAligned(SizingHelper.screenWidth / 2, offsetBottom + height * (btnNoSocialHeight + marginBetweenNoSocialAndSocialBlock + socialBlockHeight + marginBetweenSocialBlockAndLabel + labelHeight + marginBetweenLabelAndLogoDesc + logoDescHeight + marginBetweenLogoDescAndLogo), Align.bottom, 1.7f, Interpolation.exp10Out));
        logoDescription.addAction(Actions.sequence(Actions.delay(0.3f), Actions.scaleTo(1f, 1f, 1f)));
        label.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.delay(1.2f), Actions.fadeIn(1.3f)));
        // The literal 0.06f equals marginBetweenNoSocialAndSocialBlock used for the starting y, so
        // the block moves only horizontally; changing the field alone would add a vertical jump.
        socialButtonsBlock.addAction(Actions.sequence(Actions.delay(2.2f), moveToAligned(SizingHelper.screenWidth / 2, offsetBottom + height * (btnNoSocialHeight) + height * 0.06f, Align.bottom, 1.7f, Interpolation.exp10Out)));
        buttonNoSocial.addAction(Actions.sequence(Actions.delay(3f), moveToAligned(SizingHelper.screenWidth / 2, offsetBottom, Align.bottom, 1.7f, Interpolation.exp10Out)));

        // Built last because it reads buttonsHeight, which is set above.
        constructNoSocialLoginBlock();

    }

    /**
     * Builds the local-login form as a single column: avatar, name prompt and field, picture
     * prompt with camera and gallery buttons, then back and login buttons. It is added to layout
     * rather than directly to the stage, and it stays transparent and invisible until the
     * no-social button reveals it.
     */
    private void constructNoSocialLoginBlock() {

        noSocialLoginBlock = new Table();

        avatarImage = new Image();
        noSocialLoginBlock.add(avatarImage).size(height*0.2f).center().row();
        TextView labelEnterUsername = new TextView(I18n.get("enter_name"), skin, "default", Align.center, Align.center, SizingHelper.fontSizeBig);
        noSocialLoginBlock.add(labelEnterUsername).growX().padTop(height*0.01f).center().row();
        userNameTextField = new TextField("", skin);
        noSocialLoginBlock.add(userNameTextField).growX().height(SizingHelper.iconSizeSmall).padRight(width*0.03f).padLeft(width*0.03f).padTop(height*0.01f).row();
        TextView labelAddPicture= new TextView(I18n.get("setup_profile_picture"), skin, "default", Align.center, Align.center, SizingHelper.fontSizeBig);
        noSocialLoginBlock.add(labelAddPicture).growX().padTop(height*0.01f).center().row();

        Table imageButtonsBlock = new Table(skin);
        ImageButton choosePictureFromCamera = new ImageButton(skin.getDrawable("button_camera"), skin.getDrawable("button_camera"));
        choosePictureFromCamera.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Both pickers report through onImageFromFileSystemLoaded, which reads the chosen
                // path back from game.
                game.chooseImageFromCamera(onImageFromFileSystemLoaded);
            }
        });
        imageButtonsBlock.add(choosePictureFromCamera).size(buttonsHeight).padRight(width/15).center();

        ImageButton choosePictureFromGallery = new ImageButton(skin.getDrawable("button_gallery"), skin.getDrawable("button_gallery"));
        choosePictureFromGallery.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                game.chooseImageFromGallery(onImageFromFileSystemLoaded);
            }
        });
        imageButtonsBlock.add(choosePictureFromGallery).size(buttonsHeight).padLeft(width/15).center().row();
        noSocialLoginBlock.add(imageButtonsBlock).center().row();

        GdxTextButton back = new GdxTextButton(I18n.get("button_back"), skin, "buttonSolidRed", SizingHelper.fontSizeMedium);
        back.setSize(width * 0.8f/2, btnNoSocialHeight * height);
        back.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The reverse cross-fade starts from a stage action after 0.4 s. Controls hidden
                // by the no-social click are made visible before fading back in, while logo and
                // description only need their alpha restored.
                stage.addAction(sequence(Actions.delay(0.4f), new RunnableAction() {
                    @Override
                    public void run() {
                        noSocialLoginBlock.addAction(sequence(Actions.fadeOut(0.5f),Actions.visible(false)));
                        imageLogo.addAction(Actions.fadeIn(0.5f));
                        logoDescription.addAction(Actions.fadeIn(0.6f));
                        label.addAction(sequence(Actions.visible(true), Actions.fadeIn(0.7f)));
                        socialButtonsBlock.addAction(sequence(Actions.delay(0.3f), Actions.visible(true), Actions.fadeIn(0.5f)));
                        buttonNoSocial.addAction(sequence(Actions.delay(0.4f),Actions.visible(true), Actions.fadeIn(0.6f)));
                    }
                }));


             }
        });
        GdxTextButton button = new GdxTextButton(I18n.get("registerscreen_login_btn_label"), skin, "buttonSolidBlue", SizingHelper.fontSizeMedium);
        button.setSize(width * 0.8f/2, btnNoSocialHeight * height);
        button.addListener(new ButtonClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                processLoginWithoutSocialAccount();
                }
        });

        Table buttonsBlock = new Table();
        buttonsBlock.add(back).size(width * 0.8f/2, btnNoSocialHeight * height).padRight(height*0.05f);
        buttonsBlock.add(button).size(width * 0.8f/2, btnNoSocialHeight * height).row();


        noSocialLoginBlock.add(buttonsBlock).padTop(height*0.01f*2).row();

        // Height is offsetBottom plus the stack up to the label top, so at height 1000 that is 100
        // + 410 = 510; the block's bottom sits at offsetBottom/2 = 50.
        noSocialLoginBlock.setSize(width * 0.85f, offsetBottom + height * (btnNoSocialHeight + marginBetweenNoSocialAndSocialBlock + socialBlockHeight + marginBetweenSocialBlockAndLabel + labelHeight));
        noSocialLoginBlock.setPosition(width/2, offsetBottom/2, Align.bottom);

        // fadeOut(0) drops alpha to 0 at once, so the later fadeIn starts from transparent.
        noSocialLoginBlock.addAction(sequence(Actions.fadeOut(0), Actions.visible(false)));
        layout.add(noSocialLoginBlock);
    }

    /**
     * Checks inputs before showing the progress overlay. A name that is empty after trimming, or
     * no picked avatar, gives a toast and returns without calling game; otherwise local auth
     * starts with the trimmed name and picked path and reports through the shared callback.
     */
    private void processLoginWithoutSocialAccount() {
        String username = userNameTextField.getText().trim();
        if (username.length() == 0) {
            toast(I18n.get("name_cannot_be_empty"));
            return;
        }
        if (imageFilePath == null) {
            toast(I18n.get("avatar_cannot_be_null"));
            return;
        }
        showOverlayWithProgress(I18n.get("please_wait"));
        game.runLocalAuthWithPhotoUpload(username, imageFilePath, signInUIcallback);
    }




    @Override
    public void setConnectorListeners() {
    }

    @Override
    public void removeConnectorListeners() {
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Gdx.app.log(LOG, "actions");
    }
}
