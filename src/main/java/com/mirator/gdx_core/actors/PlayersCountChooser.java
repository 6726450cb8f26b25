/*
 * A row of four checkbox tiles for choosing two to five players, with the choice kept in players.
 * A ButtonGroup allows at most one tile to be checked. Each tile's change listener stores that
 * tile's count when the tile becomes checked. setPlayersCount checks the matching tile from code
 * and falls back to three for any other value; getPlayersCount reads the stored count.
 */
package com.mirator.gdx_core.actors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.mirator.gdx_core.actors.listener.CheckBoxCheckListener;
import com.mirator.gdx_core.util.SizingHelper;

public class PlayersCountChooser extends Table{
    /**
     * Starts at 2. After that only a tile becoming checked or setPlayersCount changes it.
     */
    int players = 2;
    CheckBox players2, players3, players4, players5;

    public PlayersCountChooser(Skin skin, float w, float h) {
        super(skin);
        // Each of the four tiles gets a quarter of the width left after removing 2*sw2. With w =
        // 1000 and sw2 = 20 that is (1000 - 40)/4 = 240.
        float item_w = (w - 2*SizingHelper.sw2)/4;

        players2 = new CheckBox(skin, "players2", item_w, h);
        players3 = new CheckBox(skin, "players3", item_w, h);
        players4 = new CheckBox(skin, "players4", item_w, h);
        players5 = new CheckBox(skin, "players5", item_w, h);

        ButtonGroup<CheckBox> group = new ButtonGroup<>(players2, players3, players4, players5);
        group.setMaxCheckCount(1);

        players2.addListener(new CheckBoxCheckListener(){
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                // Only a tile being checked writes players. When the group unchecks the previous
                // tile, that change does not overwrite the new count.
                if (((Button)event.getListenerActor()).isChecked())players = 2;
            }
        });

        players3.addListener(new CheckBoxCheckListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                if (((Button)event.getListenerActor()).isChecked())players = 3;
            }
        });
        players4.addListener(new CheckBoxCheckListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                if (((Button)event.getListenerActor()).isChecked())players = 4;
            }
        });
        players5.addListener(new CheckBoxCheckListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                super.changed(event, actor);
                if (((Button)event.getListenerActor()).isChecked())players = 5;
            }
        });

        add(players2).size(item_w, h);
        add(players3).size(item_w, h);
        add(players4).size(item_w, h);
        add(players5).size(item_w, h).row();
    }

    /**
     * Values outside 2 to 5, such as 7, check the three tile and store 3.
     */
    public void setPlayersCount(int value) {
        players = value;
        switch (players) {
            case 2: players2.setChecked(true); break;
            case 3: players3.setChecked(true); break;
            case 4: players4.setChecked(true); break;
            case 5: players5.setChecked(true); break;
            default:
                players3.setChecked(true);
                players = 3;
        }
    }

    public int getPlayersCount() { return players; }
}
