/*
 * Supplies fixed text in two languages, plus a version string and a web address. Nearly every
 * method takes an int named version and returns one entry of a two-element String array that it
 * builds anew on each call: index 0 holds the Chinese text and index 1 the English counterpart. No
 * state is shared between calls and no call order matters, so one instance can serve any number of
 * lookups. Many entries are fragments, with leading or trailing spaces, line breaks or units, that
 * only read as a sentence once joined with other text or numbers.
 */
package com.raldatix.lookuptable;

public class Lang {

    /**
     * Assigns the literal to a local before returning it. The result equals what versionReal
     * returns, so a change to one needs the matching change in the other to keep them equal.
     */
    public String version() {
        String s;
        s = "3.8.5";

        return s;
    }

    /**
     * Returns the same literal as version(), directly and with no local variable.
     */
    public String versionReal() {
        return "3.8.5";
    }

    /**
     * Returns a fixed web address as a plain string ending in a slash, so a path appended directly
     * needs no leading slash of its own.
     */
    public String web() {
        return "https://www.sportapp.example/";
    }


    /*   set activity notification   */
    public String renew00_title(int version) {
        // The argument is used only as an array index: 0 selects the Chinese entry and 1 the
        // English one. Any other value, negative ones included, throws
        // ArrayIndexOutOfBoundsException. The same rule holds for every method below that takes a
        // version.
        String[] s = { "有新版本", "New version"};
        return s[version];
    }


    public String renew00_cont(int version) {
        String[] s = { "請更新到最新版本", "Update to latest version"};
        return s[version];
    }

    public String add01_title(int version) {
        String[] s = { "邀請已經接受", "The invitation has been accepted"};
        return s[version];
    }

    public String add01_cont(int version) {
        // The English entry is a single space rather than an empty string, so version 1 still
        // returns a string of length one.
        String[] s = { "對方已新增你為好友", " "};
        return s[version];
    }


    public String add00_title(int version) {
        String[] s = { "好友邀請", "Buddy invitation"};
        return s[version];
    }

    public String add00_cont(int version) {
        String[] s = { "收到一個來自RUNNii的好友邀請", "You recieve a Buddy invitation"};
        return s[version];
    }

    public String coupon00_title(int version) {
        String[] s = { "獲得活動獎勵", "Got reward"};
        return s[version];
    }

    public String coupon00_cont(int version) {
        String[] s = { "快去查看你的優惠清單", "Check your coupon list"};
        return s[version];
    }

    public String mission10_title(int version) {
        String[] s = { "新活動上架", "New event online"};
        return s[version];
    }

    public String mission10_cont(int version) {
        String[] s = { "快來參加新活動", "Join new event now"};
        return s[version];
    }

    public String mission20_title(int version) {
        // The English entry ends with a space so that text placed after it stays separated. The
        // Chinese entry has no trailing space, since Chinese is written without spaces between
        // words.
        String[] s = { "你完成了", "You finished "};
        return s[version];
    }

    public String mission20_cont(int version) {
        String[] s = { "恭喜你得到一個新勳章", "You got new medal"};
        return s[version];
    }

    public String mission00_title(int version) {
        String[] s = { "完成活動目標", "Mission accomplished"};
        return s[version];
    }

    public String mission00_cont(int version) {
        String[] s = { "恭喜你完成活動的指定目標", "You finished the target"};
        return s[version];
    }

    public String mission30_title(int version) {
        // The English entry begins with a space, so it is shaped to follow other text. The Chinese
        // entry carries no padding.
        String[] s = { "開始", " begin"};
        return s[version];
    }

    public String mission30_cont(int version) {
        String[] s = { "你參加的活動已經開始了", "The event you join are begining now"};
        return s[version];
    }

    public String mission40_cont(int version) {
        // This "cont" entry ends with a hyphen, and the matching "title" entry below starts with a
        // space. Both are therefore fragments rather than complete sentences.
        String[] s = { "活動-","Event-"};
        return s[version];
    }

    public String mission40_title(int version) {
        String[] s = { "參加了"," joined"};
        return s[version];
    }



    public String finishCouple(int version) {
        String[] s = { "活動結束", "Event time up!"};
        return s[version];
    }

    public String finishCouple1(int version) {
        String[] s = { "快來看看你們的成果", "See results now"};
        return s[version];
    }

    public String pushrunner_title(int version) {
        String[] s = { "推薦你運動好夥伴", "Nice Runner"};
        return s[version];
    }

    public String pushrunner_cont(int version) {
        String[] s = { "你該運動了!快點來找人一起挑戰", "Click this for checking runner"};
        return s[version];
    }

    public String bepig_title(int version) {
        String[] s = { "多久沒運動了", "Go running"};
        return s[version];
    }

    public String bepig_cont(int version) {
        String[] s = { "設定目標，讓人可以找你一起運動", "Setting target, You can be matched by others"};
        return s[version];
    }

    public String achievements00_title(int version) {
        String[] s = { "新增動態", "Friend's status"};
        return s[version];
    }

    public String achievements00_cont(int version) {
        String[] s = { "你的朋友新增了一張照片", "Your friend update new picture"};
        return s[version];
    }

    public String achievements10_title(int version) {
        String[] s = { "留言通知", "Got new comment"};
        return s[version];
    }

    public String achievements10_cont(int version) {
        String[] s = { "有人在你的動態上留言", "Your friend commented your picture"};
        return s[version];
    }

    public String nicerunner_title(int version) {
        String[] s = { "該出門運動了", "Go running"};
        return s[version];
    }

    public String nicerunner_cont(int version) {
        String[] s = { "快來找個夥伴挑戰吧", "Go running with partner"};
        return s[version];
    }

    public String nicerunner_title2(int version) {
        // Returns the same pair as nicerunner_title. The two are separate literals, so editing one
        // leaves the other unchanged.
        String[] s = { "該出門運動了", "Go running"};
        return s[version];
    }

    public String nicerunner_cont2(int version) {
        String[] s = { "快來設定目標新的挑戰目標 ", "Setting new Challenge now"};
        return s[version];
    }

    public String add_new_achievements(int version) {
        String[] s = { "新增了一張照片", " update a new picture"};
        return s[version];
    }

    public String last_time(int version) {
        String[] s = { "上次運動", "Last time"};
        return s[version];
    }

    public String couple_rating(int version){
        String[] s = { "評價", "Rating"};
        return s[version];
    }

    public String SUM_TIME(int version){
        // The Chinese entry has a trailing space, while the English one is upper case with none.
        // runTimes further down returns the same Chinese words without the space.
        String[] s = { "運動次數 ", "TIMES"};
        return s[version];
    }

    public String distance(int version){
        String[] s = { "距離", "Distance"};
        return s[version];
    }
    public String renew1(int version){
        String[] s = { "請更新至最新版本", "Update version to latest"};
        return s[version];
    }
    public String renew2(int version){
        // Both entries open with a comma (a full-width one in Chinese), so this text continues a
        // preceding sentence and does not stand on its own.
        String[] s = { "，前往Google Play更新版本。", ",go to Google play to update"};
        return s[version];
    }
    public String comsumRUNNiipower(int version) {
        // The embedded \n breaks the line after the deduction. Both entries end mid-phrase, with
        // the English one ending in "The remainder is ", so a remaining amount can be appended.
        String[] s = { "-3% RUNNii 電力\n你還剩下", "-3% RUNNii Power\nThe remainder is "};
        return s[version];
    }
    public String mapIntro(int version) {
        String[] s = { "你們的距離", "Distance between you"};
        return s[version];
    }
    public String InvitationContent(int version) {
        // The English entry ends with a space ahead of whatever follows it, while the Chinese
        // entry has none.
        String[] s = { "送出邀請給", "Send an invitation to "};
        return s[version];
    }
    public String kilometer(int version) {
        String[] s = { "公里", "KM"};
        return s[version];
    }
    public String hour(int version) {
        String[] s = { "小時", "hours"};
        return s[version];
    }
    public String runtimes(int version) {
        String[] s = { "跑步次數", "total runs"};
        return s[version];
    }
    public String calories(int version) {
        String[] s = { "熱量", "KCAL"};
        return s[version];
    }
    public String cancelinvitation(int version) {
        String[] s = { "是否取消邀請?", "Cancel the invitation?"};
        return s[version];
    }
    public String newsticker(int version) {
        String[] s = { "獲得新貼圖", "Got New Stickers"};
        return s[version];
    }
    public String mission(int version) {
        String[] s = { "任務完成", "COMPELTED"};
        return s[version];
    }
    public String mission_finish(int version) {
        String[] s = { "每完成一個任務，將獲得三張貼圖。", "You can get new stickers by completed mission"};
        return s[version];
    }
    public String niceRunnerFail(int version) {
        // Ends just before a threshold value. The English entry keeps a trailing space so that a
        // number appended to it is separated from the word.
        String[] s = { "RUNNii Power必須超過", "RUNNii Power need to exceed "};
        return s[version];
    }
    public String deleteFriendContent(int version) {
        String[] s = { "是否刪除", "Do you want to delete"};
        return s[version];
    }
    public String dayleft(int version) {
        String[] s = { "配對結束日期", "End date of activity"};
        return s[version];
    }
    public String coupleMothed(int version) {
        String[] s = { "活動方式", "Activity"};
        return s[version];
    }
    public String achieveItem6(int version) {
        String[] s = { "線上活動", "Online Activity"};
        return s[version];
    }
    public String calorie2couple(int version) {
        String[] s = { "熱量", "Cal"};
        return s[version];
    }
    public String duration2couple(int version) {
        String[] s = { "時間", "Time"};
        return s[version];
    }
    public String runniipower(int version) {
        String[] s = { "RUNNii 電力不足", "RUNNii power low"};
        return s[version];
    }
    public String runniipower2(int version) {
        // The 90% figure exists only inside these strings. Nothing in this class reads or checks a
        // power level.
        String[] s = { "電力未達90%，無法使用文字訊息，快開始跑步，才能充滿電力。", "Power lower than 90%, You cannot send message. Start to running and get power"};
        return s[version];
    }
    public String share(int version) {
        String[] s = { "邀請朋友", "SHARE"};
        return s[version];
    }
    public String rank(int version) {
        String[] s = { "排名", "Rank"};
        return s[version];
    }
    public String finalday(int version) {
        // Combined with finalday2 or finalday3, this forms a countdown around a number. Traced for
        // version 1 with a count of 3, joined as finalday + 3 + finalday2: " " + "3" + "day left
        // to end" gives " 3day left to end", because neither English piece puts a space next to
        // the number. Version 0 gives "還有 3 天挑戰結束".
        String[] s = { "還有 ", " "};
        return s[version];
    }
    public String finalday2(int version) {
        String[] s = { " 天挑戰結束", "day left to end"};
        return s[version];
    }
    public String finalday3(int version) {
        // Hour variant of finalday2, with the same spacing on each side as the day variant.
        String[] s = { " 小時挑戰結束", "hour left to end"};
        return s[version];
    }
    public String activity_will_finish(int version) {
        String[] s = { "活動即將結束", "Activity will finish"};
        return s[version];
    }
    public String compelete(int version) {
        String[] s = { "完成度", "compelete"};
        return s[version];
    }
    public String accept(int version) {
        String[] s = { "接受", "Accept"};
        return s[version];
    }
    public String invitation(int version) {
        // Both the Chinese particle and the English "'s" attach directly to preceding text with no
        // space between them.
        String[] s = { "的邀請", "'s invitation"};
        return s[version];
    }
    public String getPower(int version) {
        String[] s = { "獲得電力", "Gain power"};
        return s[version];
    }
    public String getpartner(int version) {
        String[] s = { "夥伴讓你獲得電力", "Gain power"};
        return s[version];
    }
    public String getpartner2(int version) {
        // The Chinese entry is a single space because the Chinese wording in getpartner is already
        // complete. The English half supplies the ending that follows "Gain power".
        String[] s = { " ", "from your partner"};
        return s[version];
    }
    public String matchTa(int version) {
        String[] s = { "挑戰目標", "TARGET"};
        return s[version];
    }
    public String quit(int version) {
        String[] s = { "太懶，你可以結束活動", "is too lazy,quit this match"};
        return s[version];
    }
    public String power(int version) {
        String[] s = { "電力", "power"};
        return s[version];
    }
    public String power_content(int version) {
        // The Chinese entry lists four points separated by \n. The English entry has only two and
        // ends with a trailing \n, so the two languages differ in content and line count.
        String[] s = { "-你的運動電力每天都會減少\n-出門運動可以增加你的運動電力\n-保持90%電力，讓你在配對時可以使用文字功能\n-部分功能也會扣除或是增加你的運動電力", "-Power will decrease everday\n-You can increase power by running\n"};
        return s[version];
    }
    public String activities(int version) {
        String[] s = { "線上活動", "Events"};
        return s[version];
    }
    public String calender(int version) {
        String[] s = { "行事曆", "Calender"};
        return s[version];
    }
    public String more(int version) {
        String[] s = { "關於我", "About me"};
        return s[version];
    }
    public String matched(int version) {
        String[] s = { "你已經配對了", "Already match"};
        return s[version];
    }
    public String social(int version) {
        String[] s = { "動態", "Social lounge"};
        return s[version];
    }
    public String newaccount(int version) {
        String[] s = { "新手", "NEW"};
        return s[version];
    }
    public String cannotMatch(int version){
        // Entries can be full sentences as well as fragments. The selected string is returned
        // exactly as written, with no formatting applied.
        String[] s = { "由於前次配對您沒有出門運動，所以我們限制您此次使用權限" , "You didn't go running last time,so you cannot use this function" };
        return s[version];
    }
    public String Participants(int version){
        String[] s = { "參加人數" , "Participants" };
        return s[version];
    }
    public String missionCompleted(int version){
        String[] s = { "任務完成" , "COMPLETED" };
        return s[version];
    }
    public String missionEnd(int version){
        String[] s = { "活動結束" , "END" };
        return s[version];
    }
    public String accumulationCal(int version){
        // accumulationCal and accumulationDist return the same English word "Total", so only the
        // Chinese text tells them apart.
        String[] s = { "累積熱量" , "Total" };
        return s[version];
    }
    public String accumulationDist(int version){
        String[] s = { "累積距離" , "Total" };
        return s[version];
    }
    public String intr(int version){
        String[] s = { "說 明" , "Intro" };
        return s[version];
    }
    public String intr2(int version){
        // \n\n separates paragraphs and a single \n separates the scoring rules. The English
        // closing paragraph is shorter than the Chinese one, so the two texts do not match line
        // for line.
        String[] s = { "五天內和線上夥伴一起挑戰目標。\n\n雙方都完成:獲得3點經驗\n只有你完成:獲得2點經驗\n完全沒出門:扣1點經驗。\n\n如果對方都沒出門運動或回應，你將在第三天獲得離開配對的權利，可以選擇離開或繼續留下激勵對方。" , "Finish your target your buddy\n\nBoth finish:+3 EXP\nYou finish only:+2 EXP\nNo exercise:-1 EXP\n\nIf your partner didn't run, you can leave this activity." };
        return s[version];
    }
    public String intr3(int version){
        String[] s = { "五天內完成挑戰目標。\n\n完成目標:獲得2點經驗\n完全沒出門:扣1點經驗。" , "Finish your target for five day\n\nFinish target:+2 EXP\nNo exercise:-1 EXP" };
        return s[version];
    }
    public String joins(int version){
        String[] s = { "參加人" , " Joins"};
        return s[version];
    }
    public String mission_rank(int version){
        String[] s = { "排行榜" , "Leaderboard"};
        return s[version];
    }
    public String today(int version){
        String[] s = { "今日紀錄" , "Today"};
        return s[version];
    }
    public String intr_findpartner(int version){
        // Both entries are long instruction paragraphs. The Chinese one marks each paragraph with
        // a leading asterisk, while the English one has no markers.
        String[] s = { "*馬上選擇線上夥伴一起挑戰目標，互相激勵五天，一起完成，累積你的跑量。\n\n*每次隨機，RUNNii會挑選五位線上夥伴並扣掉3%的運動電力。" , "You can choose a online partner immediately from five and finish target for five days\n\nYou will consume 3% exercise power by getting partner list "};
        return s[version];
    }
    public String intr_bepig(int version){
        String[] s = { "*如果你容易懶惰，設定一個你想完成的挑戰目標和寫下你的狀態，讓線上夥伴來督促一起累積週跑量。\n\n*在你有人陪你挑戰前，每天妳可以多獲得5%電力當作補償。" , "Lazybone, setting running target and slogan for matching, Online patner will match you. \n\n You will get 5% exercise power without matching everday"};
        return s[version];
    }
    public String intr_findfriend(int version){
        String[] s = { "*可以直接邀請你好友清單內的夥伴挑戰目標，只要對方不是在忙碌狀態，你都可以設定目標直接邀請他一起運動。\n\n*對方不見得會馬上回應你，請耐心等候。" , "You can invite partner form your friends directly, when his/her status is free."};
        return s[version];
    }
    public String intr_(int version){
        String[] s = { "說明" , "intro"};
        return s[version];
    }
    public String viwe(int version){
        String[] s = { "查閱" , "View"};
        return s[version];
    }
    public String comments(int version){
        String[] s = { "則留言" , "comments"};
        return s[version];
    }
    public String comments2(int version){
        String[] s = { "在你的照片上留言" , " commented"};
        return s[version];
    }

    public String fbshareforpartner1(int version){
        String[] s = { "正需要跑步夥伴" , "need running partner"};
        return s[version];
    }
    public String fbshareforpartner2(int version){
        String[] s = { "五天一起完成" , "Target for 5 days is"};
        return s[version];
    }
    public String fbshareforpartner3(int version){
        String[] s = { "，快來一起運動" , ",join RUNNii now"};
        return s[version];
    }
    public String runTimes(int version){
        String[] s = { "運動次數" , "run times"};
        return s[version];
    }

    public String coupleFBshare1_title(int version){
        String[] s = { "落後他的夥伴，本周目標是 " , " is\u00a0running\u00a0behind the partner, the target is "};
        return s[version];
    }

    public String coupleFBshare1_cont(int version){
        String[] s = { "本次運動: " , "Exercise: "};
        return s[version];
    }

    public String coupleFBshare2_title(int version){
        String[] s = { "領先他的夥伴，本周目標是" , " is leading the partner, the target is "};
        return s[version];
    }
    public String coupleFBshare3_1_title(int version){
        String[] s = { "正在進行本周挑戰計劃，目標" , " is  challenging "};
        return s[version];
    }
    public String coupleFBshare3_2_title(int version){
        // The English entry contains doubled spaces and ends with a space before the completion
        // value that is appended after it.
        String[] s = { "，完成度 " , " in this  week, completion is  "};
        return s[version];
    }
    public String coupleFBshare4_title(int version){
        String[] s = { "完成了他的本周目標" , " finished the target "};
        return s[version];
    }
    public String coupleresultFBshareFail_title(int version){
        String[] s = { "挑戰失敗" , "Mission failed"};
        return s[version];
    }
    public String coupleresultFBshareComplete1_title(int version){
        String[] s = { "挑戰成功，" , "Mission completed, "};
        return s[version];
    }
    public String coupleresultFBshareComplete2_title(int version){
        String[] s = { "結束本周挑戰" , " finished the target "};
        return s[version];
    }
    public String coupleresultFBshareComplete3_title(int version){
        // Starts with the unit "km", so the distance number must come directly before it.
        String[] s = { "km 計劃。" , "km in the week."};
        return s[version];
    }
    public String coupleresultFBshare_Cont(int version){
        String[] s = { "總累積 :" , "Accumulation:"};
        return s[version];
    }
    public String cont_upgrade_level(int version,int exp){
        // Both strings are built with exp before the index is checked, so the concatenation runs
        // even for the language that is not returned. For version 1 and exp 3 the result is
        // "Completed\nEXP:+3\nTotal EXP:", which ends at a label whose value comes after it.
        String[] s = { "目標完成\n經驗值:+" + exp + "\n累積經驗:" ,
                "Completed\nEXP:+" + exp + "\nTotal EXP:"};
        return s[version];
    }
    public String cont_downgrade_level(int version,int exp){
        // The minus sign is part of the literal, so exp is taken as a positive amount. exp 1 gives
        // "EXP:-1", while exp -1 would give "EXP:--1".
        String[] s = { "未出門運動\n經驗值:-" + exp + "\n累積經驗:" ,
                "No exercise\nEXP:-" + exp + "\nTotal EXP:"};
        return s[version];
    }
    public String index_level(int version){
        String[] s = { "等級" , "Level"};
        return s[version];
    }

    public String exchange(int version){
        String[] s = { "兌換" , "Exchange"};
        return s[version];
    }

    public String day(int version){
        // Relative-time suffixes: day and month start with a space so they can follow a count, and
        // y_day stands alone.
        String[] s = { " 天前" , " days"};
        return s[version];
    }
    public String month(int version){
        String[] s = { " 月前" , " months age"};
        return s[version];
    }
    public String y_day(int version){
        // The English entry opens with two spaces and the Chinese entry with one.
        String[] s = { " 昨天" , "  yesterday"};
        return s[version];
    }
    public String l_month(int version){
        // Already includes the count 1 in both languages, so no number should be put in front of
        // it.
        String[] s = { "1 月前" , "1 month age"};
        return s[version];
    }
}
