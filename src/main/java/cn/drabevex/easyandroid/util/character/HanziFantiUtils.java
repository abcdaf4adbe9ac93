package cn.drabevex.easyandroid.util.character;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import cn.drabevex.easyandroid.util.system.LanguageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows Chinese text in traditional characters (繁体) when the UI language is Taiwan, Hong Kong
 * or Macau Chinese, and leaves it as it is for every other language. The conversion is character
 * by character from the table below (the common simplified characters); characters whose
 * traditional form depends on the word (e.g. 里, 干, 台) are kept.
 */
public class HanziFantiUtils {
    /**
     * Pairs of a simplified character followed by its traditional form.
     */
    private static final String PAIRS =
            "万萬与與专專业業丛叢东東丝絲两兩严嚴丧喪个個丰豐临臨为為丽麗举舉么麼义義乌烏乐樂乔喬习習乡鄉书書买買乱亂争爭于於亏虧云雲"
            + "亚亞产產亩畝亲親亿億仅僅从從仑侖仓倉仪儀们們价價众眾优優会會伞傘伟偉传傳伤傷伦倫伪偽体體余餘侠俠侣侶侦偵侧側侨僑俭儉债債"
            + "倾傾偿償储儲儿兒兑兌党黨兰蘭关關兴興养養兽獸内內冈岡册冊写寫军軍农農冯馮决決况況冻凍净淨凉涼减減凑湊凤鳳凭憑凯凱击擊刘劉"
            + "则則刚剛创創删刪别別剂劑剑劍剧劇劝勸办辦务務动動励勵劲勁劳勞势勢勋勳匀勻区區医醫华華协協单單卖賣卢盧卫衛却卻厂廠厅廳历歷"
            + "压壓厌厭厕廁厦廈县縣参參双雙变變叙敘叶葉号號叹嘆吓嚇吕呂吗嗎启啟吴吳员員听聽呜嗚咏詠响響哑啞哗嘩唤喚啸嘯喷噴嘱囑"
            + "园園围圍国國图圖圆圓圣聖场場坏壞块塊坚堅坝壩坞塢坟墳坠墜垄壟垒壘垦墾堕墮墙牆壮壯声聲壳殼壶壺处處备備够夠头頭夹夾"
            + "夺奪奋奮奖獎妆妝妇婦妈媽娄婁娱娛婴嬰孙孫学學宁寧宝寶实實宠寵审審宪憲宫宮宽寬宾賓对對寻尋导導寿壽将將尔爾尘塵尝嘗层層属屬"
            + "屡屢岁歲岂豈岖嶇岗崗岛島岭嶺峡峽崭嶄巩鞏币幣帅帥师師帐帳带帶帮幫广廣庄莊庆慶库庫应應庙廟废廢开開异異弃棄张張弥彌弯彎强強"
            + "归歸当當录錄彦彥彻徹径徑忆憶忧憂怀懷态態怜憐总總恋戀恒恆恳懇恼惱悦悅悬懸惊驚惧懼惨慘惩懲惯慣愤憤愿願懒懶戏戲战戰户戶"
            + "扑撲执執扩擴扫掃扬揚扰擾抚撫抛拋抢搶护護报報担擔拟擬拢攏拣揀拥擁拦攔拨撥择擇挂掛挚摯挡擋挣掙挤擠挥揮捞撈损損换換捣搗据據"
            + "掳擄掷擲揽攬搀攙摄攝摇搖摊攤撑撐撵攆敌敵数數斋齋斩斬断斷无無旧舊时時旷曠昙曇显顯晋晉晒曬晓曉晕暈暂暫术術机機杀殺杂雜"
            + "权權条條来來杨楊极極构構枪槍柜櫃标標栈棧栋棟栏欄树樹样樣桥橋检檢楼樓横橫欢歡欧歐残殘毁毀毕畢毙斃气氣汉漢汤湯沟溝没沒"
            + "沦淪沪滬泪淚泽澤洁潔洒灑浅淺浆漿测測济濟浏瀏浑渾浓濃涂塗涛濤润潤涨漲渊淵渐漸温溫湾灣湿濕满滿滚滾滞滯滨濱滩灘潇瀟潜潛灭滅"
            + "灯燈灵靈灾災灿燦炉爐点點烂爛烦煩烧燒热熱焕煥爱愛爷爺牵牽犹猶状狀独獨狭狹狮獅猎獵猪豬猫貓献獻环環现現玛瑪琐瑣电電"
            + "画畫畅暢疗療疯瘋皱皺盏盞监監盘盤确確码碼砖磚础礎硕碩礼禮祸禍离離种種积積称稱稳穩穷窮窃竊窍竅竞競笔筆笋筍节節筑築简簡"
            + "类類粮糧紧緊纠糾红紅纤纖约約级級纪紀纬緯纯純纱紗纲綱纳納纵縱纷紛纸紙纹紋纺紡线線练練组組细細织織终終绍紹经經绑綁绒絨结結"
            + "绕繞绘繪给給络絡绝絕统統绢絹继繼绩績绪緒续續绳繩维維综綜绿綠缓緩编編缘緣缩縮缴繳网網罗羅罚罰罢罷职職联聯聪聰肃肅肠腸肤膚"
            + "肾腎肿腫胀脹胜勝胆膽脉脈脑腦脚腳脱脫脸臉腊臘舰艦舱艙艺藝芦蘆苹蘋荐薦荣榮药藥莱萊营營萧蕭蓝藍虏虜虑慮虽雖虾蝦蚀蝕"
            + "蚁蟻蛮蠻补補衬襯袜襪装裝见見观觀规規视視览覽觉覺触觸誉譽计計订訂认認讨討让讓训訓议議讯訊记記讲講许許论論设設访訪证證评評"
            + "识識诉訴词詞译譯试試诗詩诚誠话話诞誕询詢该該详詳语語误誤说說请請诸諸读讀课課谁誰调調谈談谊誼谋謀谍諜谎謊谐諧谢謝谣謠谦謙"
            + "谨謹谱譜贝貝贞貞负負贡貢财財责責贤賢败敗账賬货貨质質贩販贪貪贫貧购購贯貫贴貼贵貴贷貸贸貿费費贺賀资資赋賦赏賞赔賠赖賴赚賺"
            + "赛賽赠贈赵趙赶趕趋趨跃躍践踐踪蹤车車轨軌轩軒转轉轮輪软軟轰轟轻輕载載较較辆輛辉輝输輸辖轄辞辭边邊辽遼达達迁遷过過迈邁"
            + "运運还還这這进進远遠违違连連迟遲适適选選逊遜递遞逻邏遗遺邓鄧邮郵邻鄰郑鄭酝醞酱醬释釋针針钓釣钙鈣钞鈔钢鋼钥鑰钱錢钻鑽"
            + "铁鐵铃鈴铜銅铝鋁铭銘铺鋪链鏈销銷锁鎖锅鍋锋鋒错錯锡錫锦錦键鍵镇鎮镜鏡长長门門闪閃闭閉问問闯闖闲閒间間闷悶闹鬧闻聞阀閥阁閣"
            + "阅閱队隊阳陽阴陰阵陣阶階际際陆陸陈陳陕陝险險随隨隐隱难難雏雛雾霧静靜韦韋韩韓页頁顶頂项項顺順顽頑顾顧顿頓预預领領频頻"
            + "题題颜顏额額风風飘飄飞飛饭飯饮飲饰飾饱飽饲飼饼餅馆館驱驅驳駁驶駛驻駐驾駕骂罵验驗骑騎骗騙骚騷鱼魚鲁魯鲜鮮鸟鳥鸡雞鸣鳴鸭鴨"
            + "鹅鵝麦麥黄黃齐齊齿齒龙龍龟龜缅緬绵綿泸瀘沧滄莲蓮马馬萨薩昵暱筛篩馈饋钧鈞锐銳镑鎊颁頒颇頗颈頸颗顆飓颶"
            + "饶饒馅餡驰馳驴驢骤驟鲸鯨鹰鷹";

    private static final Map<Character, Character> TABLE = new HashMap<>();

    static {
        for (int i = 0; i + 1 < PAIRS.length(); i += 2) {
            TABLE.put(PAIRS.charAt(i), PAIRS.charAt(i + 1));
        }
    }

    /**
     * Whether the UI language wants traditional characters: zh-TW, zh-HK or zh-MO.
     */
    private static boolean isFanti(Context context) {
        String language = LanguageUtils.getLanguage(context);
        return "zh-TW".equals(language) || "zh-HK".equals(language) || "zh-MO".equals(language);
    }

    /**
     * The text in traditional characters, e.g. "四川省宜宾市" gives "四川省宜賓市", when the UI
     * language wants them; otherwise the text unchanged.
     */
    public static String convert(Context context, String text) {
        if (TextUtils.isEmpty(text) || !isFanti(context)) {
            return text;
        }
        return toFanti(text);
    }

    /**
     * Like convert, keeping any spans of the text (the conversion keeps every character's place).
     */
    public static CharSequence convert(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text) || !isFanti(context)) {
            return text;
        }
        if (!(text instanceof Spanned)) {
            return toFanti(text.toString());
        }
        SpannableString converted = new SpannableString(toFanti(text.toString()));
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, converted, 0);
        return converted;
    }

    public static void setTextFt(TextView textView, CharSequence text) {
        textView.setText(convert(textView.getContext(), text));
    }

    public static void setTextFt(TextView textView, int resId) {
        setTextFt(textView, textView.getContext().getText(resId));
    }

    public static void appendFt(TextView textView, CharSequence text) {
        textView.append(convert(textView.getContext(), text));
    }

    private static String toFanti(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            Character fanti = TABLE.get(chars[i]);
            if (fanti != null) {
                chars[i] = fanti;
            }
        }
        return new String(chars);
    }
}
