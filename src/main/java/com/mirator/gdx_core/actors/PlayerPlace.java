/*
 * Builds one rotated seat at the card table: a player's avatar, two state images for ready and
 * action signals, a turn timer, and the UnoCard actors of that player's hand. setPlaceAttributes
 * must run once the group is on a stage and before any card is added, because it sets the size,
 * the rotation and the attribute that card layout reads, and it adds the timer to the stage.
 * setCardsScaling also has to run before cards arrive, since cardWidth and cardHeight start at
 * zero. Each change to the hand calls reAlignCards, which fans the cards along the seat's rotated
 * edge with animated moves.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.lorlemex.gdxug.UnoGame;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.dialog.GameActionsDialog;
import com.mirator.gdx_core.sound.SoundManager;
import com.mirator.gdx_core.sound.Sounds;
import com.mirator.gdx_core.util.SizingHelper;
import com.mirator.gdx_core.util.beans.game.Card;
import com.mirator.gdx_core.util.beans.game.PlayerProfile;

import java.util.ArrayList;

public class PlayerPlace extends Group implements CardAcceptingActor {
    private String LOG = getClass().getSimpleName();

    /**
     * The hand in display order; a card's index fixes its slot and angle in the fan.
     */
    ArrayList<UnoCard> cards = new ArrayList<>();
    /**
     * Id of the seated profile. It stays 0 until updateProfileData sees a new avatar key.
     */
    public long userId = 0;
    private PlaceAttribute attribute;
    private boolean hintsAnimationRunning = false;
    /**
     * Last avatar key shown. Null marks an empty seat, so the next profile always reloads the
     * avatar.
     */
    String curAvatar = null;
    Skin skin;

    Image avatarImage, stateSmall, stateBig;
    private float cardHeight;
    private float cardWidth;
    private TimeUnitActor timeUnitActor;

    public PlayerPlace(Skin skin) {
        super();
        this.skin = skin;
        setTransform(true);
        avatarImage = new Image();
        avatarImage.setDrawable(skin, "ava_none");
        stateSmall = new Image();
        stateBig = new Image();
        timeUnitActor = new TimeUnitActor();
    }

    public void updateProfileData(PlayerProfile profile){
        // An unchanged avatar key returns early and leaves userId as it was too. A profile with a
        // null avatar throws here.
        if (profile.avatar.equals(curAvatar))return;
        userId = profile.id;
        curAvatar = profile.avatar;
        ImageLoader.display(curAvatar, avatarImage);
        // The state images are raised above the avatar so they draw over it.
        stateBig.toFront();
        stateSmall.toFront();
    }


    public void setPlaceAttributes(PlaceAttribute attr){
        attribute = attr;
        // Size and a centre origin are set first, so the rotation turns the place around its
        // middle.
        setSize(attribute.w, attribute.h);
        setOrigin(Align.center);
        setPosition(attr.x, attr.y);
        setOrigin(Align.center);
        setRotation(attr.rotation);

        float cx = getWidth()/2, cy = getHeight()/2;
        avatarImage.setOrigin(cx, cy);
        // The children counter-rotate by the same angle, so the avatar and the state images stay
        // upright on screen.
        avatarImage.setRotation(-attr.rotation);
        // The avatar is square, with its side equal to the place height.
        avatarImage.setSize(getHeight(), getHeight());
        avatarImage.setOrigin(Align.center);
        addActor(avatarImage);
        stateSmall.setOrigin(cx, cy);
        stateSmall.setRotation(-attr.rotation);
        stateBig.setOrigin(cx, cy);
        stateBig.setSize(attr.w, attr.h);
        stateBig.setRotation(-attr.rotation);
        addActor(stateBig);

        // The small state image is half the place's width and height and shares the avatar's
        // position.
        stateSmall.setSize(attribute.w/2, attribute.h/2);
        float x = avatarImage.getX(), y = avatarImage.getY();
        stateSmall.setPosition(x, y);
        addActor(stateSmall);

        // The timer goes straight onto the stage rather than into this group, so it is not rotated
        // with the seat. getStage is null before the group is added, and this line would then
        // throw.
        getStage().addActor(timeUnitActor);
        timeUnitActor.setSize(attribute.w, attribute.h/10);
        // The timer bar is a tenth of the place height. It sits just below the place's y or just
        // above its top edge, in unrotated stage coordinates.
        if (attr.timeUnitAlignment == Align.bottom)
            timeUnitActor.setPosition(attr.x , attr.y - attribute.h/10);
            else timeUnitActor.setPosition(attr.x, attr.y + attribute.h );
    }

    @Override
    public void addCard(UnoCard actor) {
        // reAlignCards replaces this origin with a bottom-centre one for every card.
        actor.setOrigin(cardWidth, cardHeight);
        cards.add(actor);

        reAlignCards();
    }

    /**
     * Lays the hand out as a fan. Card i is offset by px = -n*offset/2 + offset*(i+1) and py =
     * -height/2 from the point (getX, centre y), turned by the place angle and rounded up. Its
     * rotation is -(step*(i+1)) + fan/2 + the place rotation, where fan comes from angleSize and
     * step is fan/n. Example: 4 cards give fan 50 and step 12.5, so the rotations are 12.5, 0,
     * -12.5 and -25 plus the place rotation.
     */
    private void reAlignCards() {
        if (cards.size() == 0)return;
        float nx = getX();
        float ny = getY()+ getHeight()/2;
        int card_count = cards.size();
        float basis_angle = angleSize(card_count);
        // A single card gets no step, so it tilts by half the fan, 15 degrees, plus the place
        // rotation.
        float card_radial_step = (card_count == 1) ? 0: basis_angle / card_count;
        float card_offset = attribute.cardsOffsetInPieces * cardWidth;

        float count_total_size = card_count * card_offset;
        setOrigin(Align.center);



        float angle = (float) (attribute.rotation * Math.PI/180);

        // rotate each card's offset from the hand centre by the place rotation
        for (int i = 0; i < cards.size(); i++){
            UnoCard act = cards.get(i);
            act.setOrigin(cardWidth/2f, 0);
            float goToX, goToY;
            float px = 0- count_total_size/2 + card_offset*(i+1);
            float py = 0- getHeight()/2;
            goToX = (float) (nx + px* Math.cos(angle) - py*Math.sin(angle));
            // ceil snaps the targets to whole pixels.
            goToX = (float) Math.ceil(goToX);
            goToY = (float) (ny + px * Math.sin(angle) + py*Math.cos(angle));
            goToY = (float) Math.ceil(goToY);

            float card_rotation_angle =  card_radial_step * (i+1);
            // Calling toFront in index order stacks later cards over earlier ones.
            act.toFront();

            // A card that is not yet at the scaled size is also resized over 0.5 s while it moves.
            // For example, a card just added with another size.
            if (act.getHeight() != cardHeight || act.getWidth() != cardWidth){
                // animate positions and angles
                act.addAction(Actions.parallel(Actions.sizeTo(cardWidth, cardHeight, 0.5f),
                        Actions.moveTo(goToX, goToY, (0.7f)),
                        Actions.rotateTo(((i <= card_count)? -card_rotation_angle : card_rotation_angle)  + basis_angle/2+ attribute.rotation, (0.7f))));
            } else {
                act.addAction(Actions.parallel(Actions.moveTo(goToX, goToY, (0.7f)),
                        Actions.rotateTo(((i <= card_count)? -card_rotation_angle : card_rotation_angle)  + basis_angle/2+ attribute.rotation, (0.7f))));
            }
        }
        // After the cards, the place and then its avatar, state images and timer are raised again,
        // in that order.
        toFront();
        avatarImage.toFront();
        stateSmall.toFront();
        stateBig.toFront();
        timeUnitActor.toFront();
    }

    /**
     * Listeners are stripped before removal so detached cards stop reacting to input. The list is
     * cleared after the loop, not inside it, to avoid changing it while iterating.
     */
    public void clearCards(){
        for (UnoCard card : cards){
            card.clearListeners();
            card.remove();
        }
        cards.clear();
    }

    @Override
    public boolean remove() {
        clearCards();

        attribute = null;
        skin = null;
        // The timer lives on the stage, not in this group, so it has to be removed separately.
        timeUnitActor.remove();
        return super.remove();
    }

    public void setCardsScaling(float scaling){
        // Scaling multiplies the base card size: 0.5 on a 200x300 card gives 100x150. reAlignCards
        // resizes any card not already at that size.
        cardHeight = SizingHelper.cardHeight * scaling;
        cardWidth = SizingHelper.cardWidth * scaling;
    }

    public void redrawHand() {
        reAlignCards();
    }

    public void removeCard(UnoCard actor) {
        cards.remove(actor);
        redrawHand();
    }

    /**
     * Cards slide to x = -screenWidth at mid height over 0.7 s and then remove themselves. The
     * list is emptied at once, so the actors live on only for the animation.
     */
    public void UI_removeCardsAnimated(){
        for (UnoCard act : cards){
            act.addAction( Actions.sequence(
                    Actions.moveTo(- SizingHelper.screenWidth, SizingHelper.screenHeight / 2f,0.7f),
                    Actions.removeActor(act)
            ));
        }
        cards.clear();
    }

    public void animateReady(boolean val){
        if (val) {
            stateSmall.setDrawable(skin, "button_ok");
            stateSmall.addAction(Actions.fadeIn((1f)));
        } else {
            stateSmall.addAction(Actions.fadeOut((1f)));
        }
    }

    public void animatePlayerAction(int action) {
        // Codes below 1 or above GAME_ACTIONS_COUNT fall back to 1, so the drawable key runs from
        // smile1 to smile plus GAME_ACTIONS_COUNT.
        action = (action > GameActionsDialog.GAME_ACTIONS_COUNT || action < 1) ? 1: action;
        String smileKey = "smile"+ action;
        stateBig.setDrawable(skin, smileKey);
        stateBig.addAction(Actions.sequence(Actions.fadeIn((1f)), Actions.delay(2f), Actions.fadeOut((1.5f))));
        SoundManager.play(Sounds.notification_bubble);
    }

    public void setActive(int value) {
        // The flag passed is value > 0, and value itself fills both numeric arguments.
        timeUnitActor.setActive((value > 0), value, value);
    }

    public UnoCard getCardFromRandomPosition(Card card) {
        // Index spans 0..size-1; an empty hand throws.
        int index = (int) (Math.random()*((cards.size())));
        UnoCard fromCards = cards.remove(index);

        // The drawn card is centred on the place and gets the face named color-val from the
        // cardsSkin of the running game. That cast needs MiraTorGame.getInstance to be an UnoGame.
        fromCards.setOrigin(Align.center);
        fromCards.setPosition(getX() + (getWidth() - fromCards.getWidth())/2, getY()+ (getHeight() - fromCards.getHeight())/2);
        fromCards.setDrawable(((UnoGame)MiraTorGame.getInstance()).cardsSkin, card.color+"-"+card.val);
        redrawHand();
        return fromCards;
    }

    public void showCardsHints(Card[] cards) {
        // The flag blocks overlapping hint runs until the delayed task below clears it after 1 s.
        // Each matching card pulses twice to 110% size, taking 2*(0.15+0.2) = 0.7 s, so the pulses
        // end before the reset.
        if (hintsAnimationRunning)return;
        hintsAnimationRunning = true;

        for (Card card: cards){
            for ( UnoCard cardAct : this.cards){
                if ( cardAct.card.equals(card)){
                    cardAct.addAction(Actions.repeat(2, Actions.sequence(Actions.sizeTo(cardWidth*1.1f, cardHeight*1.1f, 0.15f), Actions.sizeTo(cardWidth, cardHeight, 0.2f))));
                    Gdx.app.log(LOG, "show card hints "+ cardAct.card.toString());
                }
            }
        }

        RunnableAction task = new RunnableAction();
        task.setRunnable(new Runnable() {
            @Override
            public void run() {
                hintsAnimationRunning = false;
                redrawHand();
            }
        });
        addAction(Actions.delay(1f, task));
    }

    public void addCard(UnoCard actor, DragListener listener) {
        addCard(actor);
        // The card's old listeners are removed and at most one drag listener is attached, so a
        // card moved between hands keeps no earlier handlers.
        actor.clearListeners();
        if (listener != null) actor.addListener(listener);
    }

    public void animateSkip() {
        stateBig.setDrawable(skin, "icon_stop");
        stateBig.addAction(Actions.sequence(Actions.fadeIn((1f)), Actions.delay(3f), Actions.fadeOut((1.7f))));

    }

    public void animateUno() {
        __showStateActivated("action_uno");
    }

    public void animatePenaltyAction() {
        __showStateActivated("action_penalty");
    }

    /**
     * Blinks the image over 0.45 s, grows it to 110%, holds it for 1.8 s, shrinks it back and
     * fades it out. A sound plays at the start.
     */
    private void __showStateActivated(String imageName) {
        SoundManager.play(Sounds.notification_bubble);
        stateBig.setDrawable(skin, imageName);
        stateBig.addAction(Actions.sequence(Actions.fadeIn((0.15f)),Actions.fadeOut((0.15f)),Actions.fadeIn((0.15f)),Actions.scaleTo(1.1f, 1.1f, 0.25f), Actions.delay(1.8f), Actions.scaleTo(1f, 1f, 0.25f),Actions.fadeOut((0.25f))));
    }

    /**
     * Empties the seat: the hand is cleared, the avatar goes back to ava_none and curAvatar is
     * nulled so the next profile reloads. userId keeps its last value.
     */
    public void onUserExits() {
        clearCards();
        curAvatar = null;
        avatarImage.setDrawable(skin, "ava_none");
        clearListeners();
    }

    /**
     * Linear search by Card equality that returns the first match, or null when no card matches.
     */
    public UnoCard getCard(Card card) {
        for (UnoCard cardAct: cards){
            if (cardAct.card.equals(card)){
                return cardAct;
            }
        }
        return null;
    }

    public int getCardsCount() {
        return cards.size();
    }

    /**
     * Total fan angle in degrees, growing with hand size: 30 for up to 2 cards, 35 for 3, 50 for 4
     * or 5, 65 for 6 to 8, 80 for 9 to 12 and 90 beyond that.
     */
    float angleSize(int size){
        if (size <=2)return 30;
        if (size <4)return 35;
        if (size <6)return 50;
        if (size <9)return 65;
        if (size <13)return 80;
        return 90;
    }

    /**
     * Layout of one seat in stage coordinates: the place's position and size, its rotation in
     * degrees and the spacing between its cards.
     */
    public static class PlaceAttribute {
        /**
         * cardsOffsetInPieces is measured in card widths: 0.5 with 100 px wide cards puts the
         * cards 50 px apart.
         */
        public float   rotation = 0f,
                x,y,w,h,
                cardsOffsetInPieces;

        /** Align.bottom puts the timer below the place, any other value above it. */
        public int timeUnitAlignment;

        public PlaceAttribute(float x, float y, float w, float h, float rotation, float cardsOffsetInPieces, int timeUnitAlignment){
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;

            this.rotation = rotation;
            this.cardsOffsetInPieces = cardsOffsetInPieces;
            this.timeUnitAlignment = timeUnitAlignment;
        }
    }
}
