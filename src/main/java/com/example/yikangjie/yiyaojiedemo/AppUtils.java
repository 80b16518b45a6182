/*
 * Static helpers shared by the screens, grouped around dates, display units, strings, images,
 * device info and sharing. Each call builds its own formatters and objects and keeps nothing
 * between calls. Most failures are logged and turned into a fallback value such as an empty string
 * or 0. parseDate and parseDateToMillis instead pass ParseException on to the caller.
 */
package com.example.yikangjie.yiyaojiedemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * 日期类型转化成long型(转化成millisecond单位)
     */
    public static long toMillis(Date date) {
        return date.getTime();
    }

    /**
     * dp转成像素
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }
    /**
     * 与'天'为单位的相对时间
     * pattern：发送时间字符串的格式，例如：yyyy-MM-dd hh:mm:ss
     */
    public static String formatRelativeTime(String time,String pattern) {
        // Stays empty for a null time, an unparseable time or any exception on the way.
        String rtn = "";
        if (time != null) {
            try {
                Date targetDate = new SimpleDateFormat(pattern).parse(time);// 发送时间
                Date nowDate = new Date();// 获得当前日期

                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");//获得当前年份
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");//获得当前日期
                // Formatting now as yyyy and parsing it back gives 00:00 on 1 January of this year
                // in the default time zone. The next line does the same for today's midnight.
                Date minYear = new Date(yearFormat.parse(yearFormat.format(nowDate)).getTime());//获得当前年的第一天零时零分零秒
                Date minDay = new Date(dayFormat.parse(dayFormat.format(nowDate)).getTime());//获得当前日的零时零分零秒
                // Start of yesterday, computed as today's midnight minus 86,400,000 ms.
                Date maxDay = new Date(minDay.getTime()-86400 * 1000);//获取昨天的零时零分零秒

                if (targetDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                    long diff = nowDate.getTime() - targetDate.getTime();
                    // Checks run in order and the first match wins, so any time before this year
                    // gets the full yyyy年MM月dd日 form.
                    if(targetDate.before(minYear)){
                        sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        rtn = sdf.format(targetDate);
                    }else if (diff < 60 * 1000) {
                        rtn = "刚刚";
                    } else if (diff < 60 * 60 * 1000) {
                        // Rounded up: 90 seconds gives ceil(1.5) = 2 minutes, and exactly 45
                        // minutes gives 45.
                        rtn = (int) Math.ceil(diff / (60 * 1000d)) + "分钟前";
                    } else if (diff < 24 * 60 * 60 * 1000 && targetDate.after(minDay)) {
                        rtn = (int) Math.ceil(diff / (60 * 60 * 1000d)) + "小时前";
                    } else if (targetDate.after(maxDay) && targetDate.before(minDay)) {
                        sdf = new SimpleDateFormat("HH:mm");
                        rtn = "昨天" + sdf.format(targetDate);
                    } else {
                        // Anything else this year, two or more days back, shows month and day
                        // only.
                        rtn = sdf.format(targetDate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rtn;
    }

    /**
     * 获取本机当前登录手机号（去掉前三位）
     */
    @SuppressLint("MissingPermission")
    public static String getPhoneNumber(Context context) {
        String number = "";
        TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getLine1Number can return null, and it throws SecurityException without phone
            // permission; both leave number empty.
            if (phoneMgr.getLine1Number() != null)  {
                number = phoneMgr.getLine1Number();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(number)) {
            // Removes the first three characters of any non-empty number, so a value starting with
            // +86 loses that prefix.
            number = number.substring(3, number.length());
        }
        return number;
    }

    /**
     * 压缩上传图片
     */
    public static byte[] compressBitmap(Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality runs 100, then 100, 90 and so on down to 20, since the first pass repeats the
        // initial quality and the loop stops once options reaches 10. The result can therefore
        // still exceed 32768 bytes.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while ( baos.toByteArray().length > 32768  &&  options!=10) {  //循环判断如果压缩后图片是否大于32kb,大于继续压缩
            baos.reset();
            //这里压缩options%，把压缩后的数据存放到baos中
            photo.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // The caller's bitmap is recycled here and must not be drawn afterwards.
        photo.recycle();
        byte[] bt = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bt;
    }
    /**
     * 比较两个日期的大小
     *
     * @return 1--date1>date2; 2--date1=date2; 3--date1<date2; 0--解析失败
     */
    public static int compareDateTime(String DATE1, String DATE2) {
        // Stays 0 when either string does not parse as yyyy-MM-dd HH:mm:ss. Comparison is at
        // one-second precision.
        int result = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt2.getTime() < dt1.getTime()) {
                result = 1;//date1>date2;
            } else if (dt2.getTime() == dt1.getTime()) {
                result = 2;//date1=date2;
            } else if (dt2.getTime() > dt1.getTime()) {
                result = 3;//date1<date2;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前版本号
     */
    public static  int getVersionCode(Context context){
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();}
        return versionCode;
    }

    /**
     * @name removeSpecialChars
     * @description 清除字符串中的特殊字符。
     */
    public static String removeSpecialChars(String str) {
        // The class covers ASCII punctuation, full-width punctuation and the plain space, so "a
        // b!" becomes "ab". trim then strips only other edge whitespace, such as tabs or newlines.
        String regEx = "[`~!@#_$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）— +|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
    /**
     * 将字符串转为时间类型
     */
    public static Date parseDate(String dateString, String pattern)
            throws ParseException {
        Date date = new SimpleDateFormat(pattern).parse(dateString);
        return date;
    }

    /**
     * 将字符串转为毫秒数，解析结果为null时返回0
     */
    public static long parseDateToMillis(String dateString, String pattern)
            throws ParseException {
        Date date = parseDate(dateString, pattern);
        if (date == null)
            return 0l;
        return toMillis(date);
    }
    /**
     * 把字符串转成unicode码形式
     */
    public static String toUnicodeEscaped(String s) {
        String enStr = "";
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 255 ){
                enStr += "\\u" + Integer.toHexString(c);
            }else{
                enStr += String.valueOf(s.charAt(i));
            }
        }
        return enStr;
    }

    /*
    * 进行url编码处理
    * */
    public static String urlEncode(String url) {
        // Null and blank input comes back unchanged. URLEncoder uses form encoding, so a space
        // becomes +.
        if (url != null && !url.trim().equals("")) {
            try {
                url = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }


    /*将 Unicode 编码还原为中文*/
    public static String unescapeUnicode(String s){
        // 正则,从字符串中切割出单个 Unicode 字符串
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        // 匹配
        Matcher matcher = pattern.matcher(s);

        char ch;
        while (matcher.find()) {
            // 取得中文字符
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // 替换 Unicode 字符
            s = s.replace(matcher.group(1), "" + ch);
        }
        return s;
    }

    /**
     * 分享到微信
     * @param type "1"分享给微信朋友，"0"分享到朋友圈
     */
    public static void shareToWeChat(String url, String title, String type, String description, Context context, byte[] bmp){
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.thumbData = bmp;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A type other than "1" or "0" leaves scene at the SDK default.
        if (type.equals("1")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;//分享给微信朋友
        }else if (type.equals("0")) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到朋友圈
        }
        api.sendReq(req);
    }
}
