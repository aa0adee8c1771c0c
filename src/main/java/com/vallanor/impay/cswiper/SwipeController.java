/*
 * Loads card-reader definitions from a JSON raw resource into one static cache of SwipeController
 * objects, and sorts each entry's type code into a Bluetooth list or an audio list. The static
 * lookups fill the cache on first use through checkSwipeControllerIsNull. They then search it by
 * type code, by short name, or by Bluetooth name prefix. The cache and both type lists are shared
 * static state. getSwipeControllersSetting adds the entries of a second resource to those same
 * collections, so they must already exist when it runs.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.LogUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷卡控制器实体
 */
public class SwipeController {
    // 日志TAG
    private static String TAG = "SwipeController";
    // 标题名称
    private String objTitle;
    // 图片的索引
    private ArrayList<Integer> objIcon;
    // 标题键值
    private String objShortName;
    // 蓝牙头
    private String[] objBuletoothBeginName;
    // 刷卡器类型
    private int obiSwipeType;
    // 蓝牙刷卡器类型列表
    private static ArrayList<Integer> buleToothTypeList = null;
    // 非蓝牙刷卡器类型列表
    private static ArrayList<Integer> audioTypeList = null;
    // 非蓝牙刷卡器类型数组
    private static int[] audioTypeArray = null;
    // 是否为蓝牙刷卡器
    private boolean isBlueTooth;
    // 缓存刷卡器列表数据
    private static ArrayList<SwipeController> swipeControllerItems;
    /**
     * JSON keys: keyConfig names the top-level array, and the others name fields read from each
     * element of that array.
     */
    private static String keyConfig = "swipe_config";
    private static String keyTitleName = "title_name";
    private static String keyResId = "res_id";
    private static String keyShortName = "short_name";
    private static String keyBeginName = "buletooth_begin_name";
    private static String keySwipeType = "swipe_type";
    private static String keyIsBluetooth = "is_bluetooth_swiper";

    /**
     * The second null check runs inside the class lock, so a thread that waited on the lock does
     * not load again after another thread has already filled the cache.
     */
    public static void initialize(Context context) throws Exception {
        if (swipeControllerItems == null) {
            synchronized (SwipeController.class) {
                if (swipeControllerItems == null) {
                    swipeControllerItems = getSwipeControllers(context);
                }
            }
        }
    }

    public String getObjTitle() {
        return objTitle;
    }

    public void setObjTitle(String objTitle) {
        this.objTitle = objTitle;
    }

    public ArrayList<Integer> getObjIcon() {
        return objIcon;
    }

    public void setObjIcon(ArrayList<Integer> objIcon) {
        this.objIcon = objIcon;
    }

    public String getObjShortName() {
        return objShortName;
    }

    public void setObjShortName(String objShortName) {
        this.objShortName = objShortName;
    }

    public String[] getObjBuletoothBeginName() {
        return objBuletoothBeginName;
    }

    public void setObjBuletoothBeginName(String[] objBuletoothBeginName) {
        this.objBuletoothBeginName = objBuletoothBeginName;
    }

    public int getObiSwipeType() {
        return obiSwipeType;
    }

    public void setObiSwipeType(int obiSwipeType) {
        this.obiSwipeType = obiSwipeType;
    }

    /**
     * 是否为蓝牙刷卡器
     *
     * @return boolean,true:蓝牙刷卡器、false:非蓝牙刷卡器
     */
    public boolean getIsBlueTooth() {
        return isBlueTooth;
    }

    /**
     * 设置是否为蓝牙刷卡器
     *
     * @param isBlueTooth
     *            true:蓝牙刷卡器、false:非蓝牙刷卡器
     */
    public void setIsBlueTooth(boolean isBlueTooth) {
        this.isBlueTooth = isBlueTooth;
    }

    @Override
    public String toString() {
        return "SwipeController [objTitle=" + objTitle + ", objIcon=" + objIcon + ", objShortName=" + objShortName
                + ", objBuletoothBeginName=" + objBuletoothBeginName + ", obiSwipeType=" + obiSwipeType
                + ", isBlueTooth=" + isBlueTooth + "]";
    }

    /**
     * 获取蓝牙刷卡器类型
     *
     * @param context
     * @return
     */
    public static ArrayList<Integer> getBuleToothType(Context context) {
        // getSwipeControllers(Context) creates the two type lists in the same branch that creates
        // the cache, so a load triggered here fills this list.
        if (buleToothTypeList == null) {
            checkSwipeControllerIsNull(context);
        }
        return buleToothTypeList;
    }

    /**
     * 获取非蓝牙刷卡器类型
     *
     * @param context
     * @return
     */
    public static ArrayList<Integer> getAudioTypeForList(Context context) {
        if (audioTypeList == null) {
            checkSwipeControllerIsNull(context);
        }
        return audioTypeList;
    }

    /**
     * 获取非蓝牙刷卡器类型
     *
     * @param context
     * @return
     */
    public static int[] getAudioTypeForArray(Context context) {
        // audioTypeList is copied into a new array on every call, whether or not the array existed
        // before; for example, a list [3, 5] gives {3, 5}.
        if (audioTypeArray == null) {
            checkSwipeControllerIsNull(context);
        }
        audioTypeArray = new int[audioTypeList.size()];
        for (int i = 0; i < audioTypeList.size(); i++) {
            audioTypeArray[i] = audioTypeList.get(i);
        }
        return audioTypeArray;
    }

    /**
     * 直接获取刷卡器缓存数据
     *
     * @return
     */
    public static ArrayList<SwipeController> getSwipeControllers() {
        // Returns the cache without loading it, so the result is null until some loader has run.
        return swipeControllerItems;
    }

    /**
     * 获取刷卡器数据集合
     *
     * @param context
     *            上下文对象
     * @return
     * @throws Exception
     *             xml配置异常，处理异常信息使用
     */
    public static ArrayList<SwipeController> getSwipeControllers(Context context) throws Exception {
        // 获取刷卡器缓存数据
        swipeControllerItems = getSwipeControllers();
        // Once a cache exists, this returns it unchanged, so both the raw file and the type lists
        // are read and built at most once per cache.
        if (swipeControllerItems != null) {
            return swipeControllerItems;
        } else {
            // The cache is assigned before the file is read or parsed. If parsing fails, the cache
            // keeps the entries added so far, and it is not reloaded later because it is no longer
            // null.
            swipeControllerItems = new ArrayList<SwipeController>();
            buleToothTypeList = new ArrayList<Integer>();
            audioTypeList = new ArrayList<Integer>();
            // 获取文件字符串数据
            String swipeItems = getFromRaw(context, R.raw.swipelistinfo);
            try {
                JSONObject json = new JSONObject(swipeItems);
                JSONArray jsonArray = json.getJSONArray(keyConfig);
                for (int i = 0; i < jsonArray.length(); i++) {
                    SwipeController swipeItem = new SwipeController();
                    ArrayList<Integer> iconItems = new ArrayList<Integer>();
                    // res_id holds comma-separated drawable names; for example, "a,b" gives two
                    // lookups. getIdentifier returns 0 for a name with no matching drawable, so 0
                    // can appear in the icon list.
                    String[] strDatas = jsonArray.getJSONObject(i).getString(keyResId).split(",");
                    for (int j = 0; j < strDatas.length; j++) {
                        int id = context.getResources().getIdentifier(strDatas[j], "drawable",
                                context.getPackageName());
                        iconItems.add(id);
                    }
                    // An empty begin-name field still splits into one element, the empty string.
                    String[] beginNames = jsonArray.getJSONObject(i).getString(keyBeginName).split(",");
                    swipeItem.setObjTitle(jsonArray.getJSONObject(i).getString(keyTitleName));
                    swipeItem.setObjIcon(iconItems);
                    swipeItem.setObjShortName(jsonArray.getJSONObject(i).getString(keyShortName));
                    swipeItem.setObjBuletoothBeginName(beginNames);
                    LogUtil.printInfo(TAG, beginNames.toString());
                    swipeItem.setObiSwipeType(jsonArray.getJSONObject(i).getInt(keySwipeType));
                    // Only the exact text "false" marks an audio reader; any other value,
                    // including "False" or "true", puts the type in the Bluetooth list.
                    if (jsonArray.getJSONObject(i).getString(keyIsBluetooth).equals("false")) {
                        swipeItem.setIsBlueTooth(false);
                        audioTypeList.add(jsonArray.getJSONObject(i).getInt(keySwipeType));
                    } else {
                        swipeItem.setIsBlueTooth(true);
                        buleToothTypeList.add(jsonArray.getJSONObject(i).getInt(keySwipeType));
                    }
                    swipeControllerItems.add(swipeItem);
                }

            } catch (JSONException e) {
                // Every JSONException, whether from a missing key, a wrong type or malformed text,
                // becomes one generic Exception with a fixed message.
                throw new Exception("xml数据异常，检查包括：','、结构和大小写。");
            }
            return swipeControllerItems;
        }
    }

    /**
     * 根据蓝牙名称获取刷卡器信息
     *
     * @param context
     *            上下文对象
     * @param swipeType
     *            刷卡器类型
     * @param blName
     *            刷卡器的蓝牙设备名称
     * @return ArrayList<HashMap<String,Object>>
     */
    public static ArrayList<HashMap<String, Object>> getSwipeBeginBuleToothNameForType(Context context, int swipeType,
                                                                                       String blName) {
        // true while the most recent prefix tried has not matched the name; false after a match,
        // which ends the search.
        boolean defulateBeginName = false;
        // 预设返回值
        ArrayList<HashMap<String, Object>> swipeTypeForIconsAndType = null;
        // A null name returns null before the cache is touched.
        if (blName == null) {
            return null;
        }
        // 校验刷卡器缓存数据是否为空
        checkSwipeControllerIsNull(context);
        // 部分MPOS刷卡器，蓝牙名称有特殊处理
        String bluetoothName = isSpecialPos(blName);
        // Controllers are tried in configuration order, and each one's prefixes in their listed
        // order. The first Bluetooth controller with a prefix the name starts with wins. Audio
        // entries are never compared.
        for (int i = 0; i < swipeControllerItems.size(); i++) {
            // 取得每个刷卡器对象
            SwipeController swipeC = swipeControllerItems.get(i);
            // 是否为蓝牙刷卡器
            if (swipeC.getIsBlueTooth()) {
                // 取得刷卡器蓝牙开头字符集合
                String[] strBeginName = swipeC.getObjBuletoothBeginName();
                // 判断字符集合是否为空
                if (!strBeginName.equals("") && strBeginName.length > 0) {
                    // 根据配置文件中的顺序，先后匹配
                    for (int j = 0; j < strBeginName.length; j++) {
                        // 当前蓝牙名称
                        LogUtil.printInfo(TAG, "当前蓝牙名：" + bluetoothName);
                        // 如果当前蓝牙名称不是以配置的蓝牙开头字符开头，继续匹配下一个
                        if (!bluetoothName.startsWith(strBeginName[j])) {
                            // Clearing the result on each mismatch means a controller whose
                            // prefixes all fail leaves null behind.
                            defulateBeginName = true;
                            swipeTypeForIconsAndType = null;
                            continue;
                        } else {
                            // 匹配到指定的刷卡器
                            defulateBeginName = false;
                            // The result is a one-element list holding a map with the keys
                            // "SwipeIcons" (the icon id list) and "SwipeType" (the type code).
                            swipeTypeForIconsAndType = new ArrayList<HashMap<String, Object>>();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("SwipeIcons", swipeC.getObjIcon());
                            map.put("SwipeType", swipeC.getObiSwipeType());
                            swipeTypeForIconsAndType.add(map);
                            break;
                        }
                    }
                    // 匹配成功则直接返回
                    if (!defulateBeginName) {
                        return swipeTypeForIconsAndType;
                    }
                }

            }

        }
        // Reached only when no prefix matched, so the value here is null.
        return swipeTypeForIconsAndType;
    }

    /**
     * MPOS蓝牙名称编号在10085375--10090374范围内时特殊处理，将名称中的MPOS替换为BZ
     *
     * @param devName
     *            蓝牙名称
     * @return String型的蓝牙名称
     */
    private static String isSpecialPos(String devName) {
        // The whole name must be "MPOS", any one character, 1 to 18 digits, then any one
        // character.
        if (devName.matches("MPOS.\\d{1,18}.")) {
            // Drops the first five characters ("MPOS" plus one separator) and the last character,
            // keeping the serial number. For "MPOS_10086000A" (length 14) this is substring(5,
            // 13), giving "10086000". A name without such a numeric middle part, such as "MPOS" or
            // "MPOS-Reader", passes through unchanged.
            String strName = devName.substring(5, devName.length() - 1);
            // At most 18 digits always fit in a long, so parseLong cannot overflow here.
            Long devNum = Long.parseLong(strName);
            // Both ends of the range are included. "MPOS_10085375X" becomes "BZ_10085375X", while
            // "MPOS_10085374X" is left unchanged.
            if (10085375L <= devNum && devNum <= 10090374L) {
                devName = devName.replace("MPOS", "BZ");
            }
        }
        return devName;
    }

    /**
     * 根据刷卡器类型获取刷卡器标题键值
     *
     * @param context
     * @param swipeType
     * @return
     */
    public static String getSwipeShortNameForType(Context context, int swipeType) {
        // When several entries share a type code, the first in configuration order decides. The
        // empty string means no entry has that type.
        checkSwipeControllerIsNull(context);
        for (int i = 0; i < swipeControllerItems.size(); i++) {
            SwipeController swipeC = swipeControllerItems.get(i);
            if (swipeType == swipeC.getObiSwipeType()) {
                return swipeC.getObjShortName();
            }
        }
        return "";
    }

    /**
     * 根据刷卡器类型获取刷卡器标题名称
     *
     * @param context
     * @param swipeType
     * @return
     */
    public static String getSwipeShortNameStringForType(Context context, int swipeType) {
        // Same search as getSwipeShortNameForType, but it returns the display title instead of the
        // short-name key.
        checkSwipeControllerIsNull(context);
        for (int i = 0; i < swipeControllerItems.size(); i++) {
            SwipeController swipeC = swipeControllerItems.get(i);
            if (swipeType == swipeC.getObiSwipeType()) {
                return swipeC.getObjTitle();
            }
        }
        return "";
    }

    /**
     * 获取指定型号的刷卡器对象
     *
     * @param context
     *            上下文对象
     * @param key
     *            型号前缀
     * @return SwipeController
     */
    public static SwipeController getSimpleSwipeItem(Context context, String key) throws Exception {
        // An empty key returns null without loading the cache. A non-empty key must equal a short
        // name exactly, case included.
        if (key.equals("") || key.length() <= 0) {
            return null;
        }
        // The lookup scans the whole cache, including any entries added by
        // getSwipeControllersSetting.
        checkSwipeControllerIsNull(context);
        for (int i = 0; i < swipeControllerItems.size(); i++) {
            String shortName = swipeControllerItems.get(i).getObjShortName();
            if (key.equals(shortName)) {
                return swipeControllerItems.get(i);
            }
        }
        return null;
    }

    /**
     * 校验刷卡器缓存数据是否为空，如果为空，创建新的缓存数据，并保存在内存中
     *
     * @param context
     *            上下文对象
     */
    private static void checkSwipeControllerIsNull(Context context) {
        // Load errors are only printed here. Because getSwipeControllers(Context) assigns the
        // cache before parsing, the cache is not null after this runs, but it may be empty or
        // partly filled.
        if (swipeControllerItems == null) {
            try {
                swipeControllerItems = getSwipeControllers(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据raw文件获取集合字符串
     *
     * @param context
     *            上下文对象
     * @param id
     *            资源文件的ID
     * @return String，返回文件字符串
     */
    private static String getFromRaw(Context context, int id) {
        // An empty string is returned on any read failure. The parser then rejects it as a
        // JSONException, which callers see as the generic configuration Exception.
        String result = "";
        try (InputStream in = context.getResources().openRawResource(id)) {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8. The try-with-resources block closes the stream on every path.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 普通项设置刷卡器对象获取
     *
     * @param context
     *            上下文对象
     * @return
     * @throws Exception
     *             xml配置异常，处理异常信息使用
     */
    public static ArrayList<SwipeController> getSwipeControllersSetting(Context context) throws Exception {
        // 获取文件字符串数据
        String swipeItems = getFromRaw(context, R.raw.swipelistinfosetting);
        // Entries from the second resource are parsed field by field exactly as in
        // getSwipeControllers(Context), but they are appended to the existing shared cache and
        // type lists. A load must have run first, or the add calls throw NullPointerException.
        // Each call appends the entries again, adding duplicates.
        try {
            JSONObject json = new JSONObject(swipeItems);
            JSONArray jsonArray = json.getJSONArray(keyConfig);
            for (int i = 0; i < jsonArray.length(); i++) {
                SwipeController swipeItem = new SwipeController();
                ArrayList<Integer> iconItems = new ArrayList<Integer>();
                String[] strDatas = jsonArray.getJSONObject(i).getString(keyResId).split(",");
                for (int j = 0; j < strDatas.length; j++) {
                    int id = context.getResources().getIdentifier(strDatas[j], "drawable", context.getPackageName());
                    iconItems.add(id);
                }
                String[] beginNames = jsonArray.getJSONObject(i).getString(keyBeginName).split(",");
                swipeItem.setObjTitle(jsonArray.getJSONObject(i).getString(keyTitleName));
                swipeItem.setObjIcon(iconItems);
                swipeItem.setObjShortName(jsonArray.getJSONObject(i).getString(keyShortName));
                swipeItem.setObjBuletoothBeginName(beginNames);
                LogUtil.printInfo(TAG, beginNames.toString());
                swipeItem.setObiSwipeType(jsonArray.getJSONObject(i).getInt(keySwipeType));
                if (jsonArray.getJSONObject(i).getString(keyIsBluetooth).equals("false")) {
                    swipeItem.setIsBlueTooth(false);
                    audioTypeList.add(jsonArray.getJSONObject(i).getInt(keySwipeType));
                } else {
                    swipeItem.setIsBlueTooth(true);
                    buleToothTypeList.add(jsonArray.getJSONObject(i).getInt(keySwipeType));
                }
                swipeControllerItems.add(swipeItem);
            }

        } catch (JSONException e) {
            // Entries appended before a parse failure stay in the shared cache.
            throw new Exception("xml数据异常，检查包括：','、结构和大小写。");
        }
        // The returned list is the shared cache, which now holds the entries from both resources.
        return swipeControllerItems;
    }
}
