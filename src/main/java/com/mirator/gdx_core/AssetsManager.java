/*
 * Loads the purchasable items and the player's purchased item ids over the GameConnector
 * websocket, marks purchased items and downloads their full-size background images to local
 * storage. subscribeToGameConnector must run first: it registers listeners for three commands and
 * stores the AssetsInterface that gets results, and loadAssetsListToBuy throws without it.
 * loadAssetsListToBuy sends get_items_to_buy; that reply fills backgroundAssets and, if the
 * purchased ids are unknown, sends get_items_purchased, whose reply sets flags, downloads missing
 * files and reports the list. buy sends buy_item, and its reply marks and downloads the item.
 */
package com.mirator.gdx_core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.net.websocket.JsonCommandListener;
import com.mirator.gdx_core.util.SizingHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class AssetsManager {
    public static final String type_Background = "background";
    public static final String type_Sticker = "sticker";
    public static final String type_Other = "other";

    /**
     * Error codes the server may put in "err"; only code_AlreadyBought is compared in this code.
     */
    public static final String code_NoMoney = "no_money";
    public static final String code_NoItem = "no_item";
    public static final String code_AlreadyBought = "BAPRC";

    protected static final String cmd_getItemsToBuy = "get_items_to_buy";
    protected static final String cmd_getItemsBuyed = "get_items_purchased";
    protected static final String cmd_assetBuy = "buy_item";
    /**
     * Null until the first purchased-list reply, and that null decides whether the items reply
     * asks for the purchased list.
     */
    ArrayList<Long> assetsBuyedIds;
    /**
     * Only items in the "background" category are kept, and the list is cached so later
     * loadAssetsListToBuy calls reuse it.
     */
    ArrayList<Asset> backgroundAssets = new ArrayList<>();
    /**
     * Created on the first getDefault call and reused after that.
     */
    protected static AssetsManager defaultInstance;
    protected String LOG = getClass().getSimpleName();
    AssetsInterface iface = null;

    public static AssetsManager getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new AssetsManager();
        }
        return defaultInstance;
    }

    /**
     * Each listener replaces any earlier one for its command, and all three report through iface.
     */
    public void subscribeToGameConnector(AssetsInterface assetsInterface) {
        iface = assetsInterface;

        GameConnector.getDefault().setGUICommandListener(cmd_getItemsToBuy, new JsonCommandListener() {
            public void onCommand(JSONObject json) {
                // A reply carrying "err" is reported as a failure and leaves backgroundAssets
                // unchanged.
                if (json.containsKey("err")) {
                    iface.onAssetsLoadFailed((String) json.get("err"));
                } else {
                    Set<String> keys;
                    // "data" maps category names to item arrays, and every key other than
                    // "background" is skipped.
                    JSONObject itemsCategories = (JSONObject) json.get("data");
                    keys = itemsCategories.keySet();
                    for (String key : keys) {
                        if (type_Background.equals(key)) {
                            JSONArray _backgroundAssets = (JSONArray) itemsCategories.get(key);
                            for (Object bgItem : _backgroundAssets) {
                                backgroundAssets.add(new Asset((JSONObject) bgItem));
                            }
                        }
                    }

                    // On the first load the purchased ids are fetched, and that reply reports the
                    // list; otherwise flags come from the ids already held.
                    if (assetsBuyedIds == null) {
                        GameConnector.getDefault().send(GameConnector.toJson("cmd", cmd_getItemsBuyed));
                    } else {
                        _setBuyedFlagOnAssetsInCategories();
                        iface.onAssetsListLoaded(backgroundAssets);
                    }
                }
            }
        });

        GameConnector.getDefault().setGUICommandListener(cmd_getItemsBuyed, new JsonCommandListener() {
            public void onCommand(JSONObject json) {
                if (json.containsKey("err")) {
                    iface.onAssetsLoadFailed((String) json.get("err"));
                } else {
                    // "data" is an array of ids, and json-simple parses integers as Long, hence
                    // the cast.
                    JSONArray itemsBuyedArr = (JSONArray) json.get("data");
                    // Clearing the reused list makes this reply replace the previous ids instead
                    // of adding to them.
                    if (assetsBuyedIds == null) {
                        assetsBuyedIds = new ArrayList<>();
                    } else {
                        assetsBuyedIds.clear();
                    }
                    for (Object o : itemsBuyedArr) {
                        Long bItemLong = (Long) o;
                        assetsBuyedIds.add(bItemLong);
                    }
                    _setBuyedFlagOnAssetsInCategories();
                    // Missing files are downloaded only on this path, not when the ids were
                    // already known.
                    checkBuyedAssetsOnDevice();
                    iface.onAssetsListLoaded(backgroundAssets);
                }
            }
        });

        GameConnector.getDefault().setGUICommandListener(cmd_assetBuy, new JsonCommandListener() {
            public void onCommand(JSONObject json) {
                // The item id is read before the error check, so this cast runs on failure replies
                // too.
                long itemId = (long) json.get("data");
                Asset buyedAsset = null;
                // an already-bought item is handled like a successful purchase
                if (json.containsKey("err")) {
                    String errorCode = (String) json.get("err");
                    if (!code_AlreadyBought.equals(errorCode)) {
                        iface.onAssetBuyFailed(errorCode);
                        return;
                    }
                }
                // buyedAsset stays null when no cached item has this id.
                for (Asset asset : backgroundAssets) {
                    if (asset.id == itemId) {
                        asset.buyed = true;
                        buyedAsset = asset;
                        break;
                    }
                }
                // Before the purchased list has loaded assetsBuyedIds is null; that list will
                // hold the item.
                if (assetsBuyedIds != null) assetsBuyedIds.add(itemId);
                tryDownloadAsset(buyedAsset);
                iface.onAssetBuyed(buyedAsset);

            }
        });
    }

    private void _setBuyedFlagOnAssetsInCategories() {
        for (Asset asset : backgroundAssets) {
            // indexOf compares the boxed Long by value, so id 42 matches 42L in the list; flags
            // are only ever set here, never cleared.
            int cnt = assetsBuyedIds.indexOf(asset.id);
            if (cnt >= 0) {
                asset.buyed = true;
            }
        }
    }

    private void checkBuyedAssetsOnDevice() {
        Gdx.app.log(LOG, "checking Buyed Assets On Device");
        FileHandle fileHandle;
        for (Asset asset : backgroundAssets) {
            if (asset.buyed) {
                if (type_Background.equals(asset.type)) {
                    // The local file name is the type plus the id with no extension, for example
                    // background42, the same name tryDownloadAsset writes and removeBgAssets
                    // matches.
                    fileHandle = Gdx.files.local(asset.type + asset.id);
                    Gdx.app.log(LOG, "fileHandle "+fileHandle.path() +" "+fileHandle.exists());
                    if (!fileHandle.exists()) {
                        tryDownloadAsset(asset);
                    }
                }
            }
        }
    }

    public void tryDownloadAsset(Asset asset) {
        Gdx.app.log(LOG, "trying to download asset " + asset.type + " " + asset.id);
        String storagePath = Gdx.files.getLocalStoragePath();
        // The screen size is added as query parameters, e.g. full + "?w=1080&h=1920", and the
        // image is saved under local storage as type plus id.
        ImageLoader.downloadImage(asset.full + "?w=" + SizingHelper.screenWidth + "&h=" + SizingHelper.screenHeight,
                storagePath + File.separator + asset.type + asset.id, null);
    }

    /**
     * Cached items and ids are kept, but loadAssetsListToBuy throws until subscribeToGameConnector
     * is called again.
     */
    public void unsubscribe() {
        GameConnector gc = GameConnector.getDefault();
        gc.setGUICommandListener(cmd_assetBuy, null);
        gc.setGUICommandListener(cmd_getItemsToBuy, null);
        gc.setGUICommandListener(cmd_getItemsBuyed, null);
        iface = null;
    }

    public void loadAssetsListToBuy() {
        if (iface == null) {
            throw new RuntimeException("call subscribeToGameConnector first");
        }
        // A cached list is reported at once without contacting the server.
        if (backgroundAssets.size() > 0) {
            iface.onAssetsListLoaded(backgroundAssets);
        } else {
            GameConnector.getDefault().send(GameConnector.toJson("cmd", cmd_getItemsToBuy));
        }
    }

    /**
     * The result arrives later through the buy_item listener as onAssetBuyed or onAssetBuyFailed,
     * and the screen size goes under params as w and h.
     */
    public void buy(long assetId, int screenWidth, int screenHeight) {
        GameConnector.getDefault().send(GameConnector.toJson("cmd", cmd_assetBuy,
                "item", assetId,
                "params", GameConnector.toJson("w", screenWidth,
                        "h", screenHeight)));
    }

    /**
     * Returns false both for an unpurchased id and before the purchased list has loaded.
     */
    public boolean isAssetBuyed(long id) {
        return assetsBuyedIds != null && assetsBuyedIds.indexOf(id) >= 0;
    }

    public void removeBgAssets() {
        // Matches names such as background7, the type_Background prefix plus digits, so the files
        // tryDownloadAsset creates are removed; only the top level of local storage is listed.
        final String bgsMatchers = "background\\d+";
        FileHandle dir = Gdx.files.local("");
        for (FileHandle f : dir.list()) {
            if (f.nameWithoutExtension().matches(bgsMatchers)) {
                f.delete();
            }
        }
    }

    public interface AssetsInterface {
        void onAssetsListLoaded(ArrayList<Asset> assets);

        void onAssetBuyed(Asset asset);

        void onAssetsLoadFailed(String errCode);

        void onAssetBuyFailed(String errCode);
    }

    /**
     * An inner class, so each Asset holds a reference to the AssetsManager that made it.
     */
    public class Asset implements Serializable {
        public String preview, full;
        public String type;
        public long lifetime;
        public long price;
        public long id;
        public int currency;
        public boolean buyed = false;
        public boolean weared = false;

        public Asset() {
        }

        /**
         * json-simple yields Long numbers, so currency is narrowed through (int)(long); price is a
         * nested object holding "currency" and "value", and preview and full are appended to the
         * server's HTTP origin.
         */
        public Asset(JSONObject json) {
            this.type = (String) json.get("type");
            this.currency = (int) (long) ((JSONObject) json.get("price")).get("currency");
            this.lifetime = (long) json.get("lifetime");
            this.price = (long) ((JSONObject) json.get("price")).get("value");
            String serverHttpOrigin = GameConnector.getDefault().getServerHttpOrigin();
            this.preview = serverHttpOrigin + json.get("preview");
            this.full = serverHttpOrigin + json.get("full");
            this.id = (long) json.get("id");
        }
    }
}
