/*
 * Builds one chat bubble as a table. When the sender id matches the current user's profile id from
 * GameConnector, the bubble gets the "chat_message_my" background and right-aligned text.
 * Otherwise it gets "chat_message_other" and a name header on its own row. Only the ChatMessage
 * and ChatSticker forms of another user's bubble add a click listener, and only ChatMessage adds a
 * reply icon. Clicks and replies go to onClicked and onReply, which do nothing here and are meant
 * to be overridden.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.actors.listener.ButtonClickListener;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.ChatMessage;
import com.mirator.gdx_core.util.beans.ChatMessageInvite;
import com.mirator.gdx_core.util.beans.ChatSticker;

public class ChatMessageActor extends Table {

	/**
	 * Share of the screen width given to the text column. On a 1000px screen own text is 880px
	 * wide; other users' text is narrowed further where an icon shares its row.
	 */
	float widthFactor = 0.88f;

	private ChatMessage message;

	/**
	 * Builds from raw fields, so the message field stays null and getMessage returns null. No
	 * listeners are added in either branch.
	 */
	public ChatMessageActor(Skin skin, long id, String name, String content, String tv) {
		super(skin);
		Label lbl = new Label(content, skin, "strong-black");
		lbl.setWrap(true);
		lbl.setFontScale(SizingHelper.fontSizeSmall);
		if (id == GameConnector.getDefault().getUserProfile().id) {
			background("chat_message_my");
			lbl.setAlignment(Align.right);
			// Own bubbles have no icon in the row, so the text takes the full 0.88 of the screen
			// width.
			add(lbl).padLeft(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor).padRight(SizingHelper.sw1).growX();
		} else {
			Label lbl1 = new Label(name + ":", skin, "strong-black");
			background("chat_message_other");
			lbl1.setAlignment(Align.left);
			// row() ends the header row, so the text starts on a new line under the name.
			add(lbl1).left().padLeft(SizingHelper.sw2).row();
			// The width is reduced by iconSizeSmallest to match the text column of the ChatMessage
			// form, which shares its row with the reply icon.
			add(lbl).padRight(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor - SizingHelper.iconSizeSmallest).growX();
		}
	}

	public ChatMessageActor(Skin skin, ChatMessage message) {
		super(skin);
		this.message = message;
		Label lbl = new Label(message.content, skin, "strong-black");
		lbl.setWrap(true);
		lbl.setFontScale(SizingHelper.fontSizeSmall);
		if (message.id == GameConnector.getDefault().getUserProfile().id) {
			background("chat_message_my");
			lbl.setAlignment(Align.right);
			add(lbl).padLeft(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor).padRight(SizingHelper.sw1).growX();
		} else {
			Label lbl1 = new Label(message.name + ":", skin, "strong-black");
			background("chat_message_other");
			lbl1.setAlignment(Align.left);
			add(lbl1).left().padLeft(SizingHelper.sw2).row();
			add(lbl).padRight(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor - SizingHelper.iconSizeSmallest).growX();
			// Tapping anywhere on another user's bubble passes the whole message to onClicked.
			addListener(new ButtonClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					ChatMessageActor.this.onClicked(message);
				}

			});

			// The reply icon sits in the same row as the text, to its right, and passes only the
			// sender name to onReply.
			Image more = new Image(skin, "icon_reply");
			more.addListener(new ButtonClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The bubble's own click listener holds this press too; cancelling its touch focus
					// keeps a reply tap from also firing onClicked.
					event.getStage().cancelTouchFocusExcept(this, more);
					super.clicked(event, x, y);
					ChatMessageActor.this.onReply(message.name);
				}

			});
			add(more).size(SizingHelper.iconSizeSmallest).padLeft(SizingHelper.iconSizeSmallest / 2).row();
		}
	}

	/**
	 * Invites add no listeners and no icon, so the text keeps the full 0.88 width in both
	 * branches.
	 */
	public ChatMessageActor(Skin skin, ChatMessageInvite message) {
		super(skin);
		this.message = message;
		Label lbl = new Label(message.content, skin, "strong-black");
		lbl.setWrap(true);
		lbl.setFontScale(SizingHelper.fontSizeSmall);
		if (message.id == GameConnector.getDefault().getUserProfile().id) {
			background("chat_message_my");
			lbl.setAlignment(Align.right);
			add(lbl).padLeft(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor).padRight(SizingHelper.sw1).growX();
		} else {
			Label lbl1 = new Label(message.name + ":", skin, "strong-black");
			background("chat_message_other");
			lbl.setAlignment(Align.left);
			add(lbl1).left().padLeft(SizingHelper.sw2).row();
			add(lbl).padRight(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor).growX();
		}

	}

	/**
	 * The sticker image cell is added after the branch for both own and other bubbles, so both
	 * branches narrow the text by iconSizeSmall to leave room for it in the same row.
	 */
	public ChatMessageActor(Skin skin, ChatSticker message) {
		super(skin);
		this.message = message;
		Label lbl = new Label(message.content, skin, "strong-black");
		lbl.setWrap(true);
		lbl.setFontScale(SizingHelper.fontSizeSmall);
		if (message.id == GameConnector.getDefault().getUserProfile().id) {
			background("chat_message_my");
			lbl.setAlignment(Align.right);
			add(lbl).padLeft(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor - SizingHelper.iconSizeSmall).padRight(SizingHelper.sw1).growX();
		} else {
			Label lbl1 = new Label(message.name + ":", skin, "strong-black");
			background("chat_message_other");
			lbl1.setAlignment(Align.left);
			add(lbl1).left().padLeft(SizingHelper.sw2).row();
			add(lbl).padRight(SizingHelper.sw1).width(SizingHelper.screenWidth * widthFactor - SizingHelper.iconSizeSmall).growX();
			addListener(new ButtonClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					ChatMessageActor.this.onClicked(message);
				}

			});
		}
		// ImageLoader fills the image from srcUrl. The cell size fixes its layout to an
		// iconSizeSmall square whatever the image's own size.
		Image img = new Image();
		ImageLoader.displaySimple(message.srcUrl, img, null);
		add(img).size(SizingHelper.iconSizeSmall);
	}

	/**
	 * Empty hooks; a subclass overrides them to react to bubble taps and reply taps.
	 */
	public void onClicked(ChatMessage message) {
	}

	public void onReply(String user) {
	}

	/**
	 * Null for bubbles built from raw fields.
	 */
	public ChatMessage getMessage() {
		return message;
	}
}
