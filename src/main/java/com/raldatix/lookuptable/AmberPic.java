/*
 * Maps an integer from 0 to 80 to an image URL string, using two parallel tables of 81 entries:
 * pushImag reads the first and pushImagEN the second. Both methods build their array on every call
 * and index it directly, so the number is the array position and nothing is fetched, cached or
 * validated here. Callers receive the string and do any loading themselves. Because the two tables
 * share a layout, the same number picks the matching slot in each, and some slots, such as
 * position 0, hold the same string in both.
 */
package com.raldatix.lookuptable;

/**
 * Has no fields, so every instance behaves the same and instances can be created or shared freely.
 */
public class AmberPic {

    /**
     * Valid input is 0 through 80 inclusive. Numbers from 81 up, and all negative numbers, throw
     * ArrayIndexOutOfBoundsException, because the lookup has no bounds check or clamping in front
     * of it.
     */
    public String pushImag(int number){   //https://i.imgur.com/[รหัสรูป.png(.jpeg)]
        // The trailing number comments give each entry's index. Each pair 9/10, 19/20, 29/30 and
        // so on up to 79/80 holds identical strings, so for example pushImag(9) and pushImag(10)
        // return the same URL. When editing, keep the count at 81 and the order intact, since
        // callers address entries purely by position.
        String[] Imag = new String[]{"https://i.imgur.com/n8vWPhv.png", //0
        "https://i.imgur.com/pZz6dFr.png", //1
                "https://imgur.com/FAKCH43.png", //2
                "https://imgur.com/agmUGA6.png", //3
                "https://imgur.com/AoWVcFI.png", //4
                "https://imgur.com/fBIwSzN.png", //5
                "https://imgur.com/RQo2imS.png", //6
                "https://imgur.com/6OaJ2gD.png", //7
                "https://imgur.com/rI5hSBO.png", //8
                "https://imgur.com/QstvalB.png",//9
                "https://imgur.com/QstvalB.png",//10
                "https://imgur.com/KzxAKDd.png",//11
                "https://imgur.com/Owokrof.png",//12
                "https://imgur.com/mAfIyCu.png",//13
                "https://imgur.com/2Jf1BW5.png",//14
                "https://imgur.com/inii4a7.png",//15
                "https://imgur.com/b5DCLbs.png",//16
                "https://imgur.com/dzij2da.png",//17
                "https://imgur.com/Zxzeu2f.png",//18
                "https://imgur.com/sSyNGXy.png",//19
                "https://imgur.com/sSyNGXy.png",//20
                "https://imgur.com/dyqdrDc.png",//21
                "https://imgur.com/oLvFGr5.png",//22
                "https://imgur.com/Yva5nht.png",//23
                "https://imgur.com/o6iVYdO.png",//24
                "https://imgur.com/E31MSlJ.png",//25
                "https://imgur.com/1GHPD55.png",//26
                "https://imgur.com/MYt8J4H.png",//27
                "https://i.imgur.com/92EpyKm.png",//28
                "https://imgur.com/9D9sdtd.png",//29
                "https://imgur.com/9D9sdtd.png",//30
                "https://imgur.com/Kz9lKwy.png",//31
                "https://imgur.com/NaKKF6J.png",//32
                "https://imgur.com/CJqegMa.png",//33
                "https://imgur.com/CiAAaXM.png",//34
                "https://imgur.com/QOMDNZH.png",//35
                "https://imgur.com/Z4sQuPa.png",//36
                "https://imgur.com/4vY93HM.png",//37
                "https://imgur.com/nzvNyro.png",//38
                "https://imgur.com/IEKEXhV.png",//39
                "https://imgur.com/IEKEXhV.png",//40
                "https://imgur.com/4sRkhH8.png",//41
                "https://imgur.com/LdMVp4l.png",//42
                "https://imgur.com/FQoj8vm.png",//43
                "https://imgur.com/7t4Z7Wi.png",//44
                "https://imgur.com/VJBctih.png",//45
                "https://imgur.com/6AaaIUz.png",//46
                "https://imgur.com/6SMkdjk.png",//47
                "https://imgur.com/3Reowzt.png",//48
                "https://imgur.com/T3S8BF9.png",//49
                "https://imgur.com/T3S8BF9.png",//50
                "https://imgur.com/l4wbVdZ.png",//51
                "https://imgur.com/V2t19Dm.png",//52
                "https://imgur.com/ViyxwDH.png",//53
                "https://imgur.com/FoFDyjw.png",//54
                "https://imgur.com/GR8hCrM.png",//55
                "https://imgur.com/JADBvFQ.png",//56
                "https://imgur.com/rzI4Zf6.png",//57
                "https://imgur.com/vftsG4r.png",//58
                "https://imgur.com/XFJfq6Z.png",//59
                "https://imgur.com/XFJfq6Z.png",//60
                "https://i.imgur.com/FS06gxo.png",//61
                "https://i.imgur.com/rgSqKPh.png",//62
                "https://i.imgur.com/MM4sDBT.png",//63
                "https://i.imgur.com/s7fZK9N.png",//64
                "https://i.imgur.com/7gqDTOR.png",//65
                "https://i.imgur.com/r7FMxG0.png",//66
                "https://i.imgur.com/p4zZHek.png",//67
                "https://i.imgur.com/QzOJ1DO.png",//68
                "https://i.imgur.com/g58fBkx.png",//69
                "https://i.imgur.com/g58fBkx.png",//70
                "https://i.imgur.com/VFeY9Ie.png",//71
                "https://i.imgur.com/GSZLYaJ.png",//72
                "https://i.imgur.com/IxumYNq.png",//73
                "https://i.imgur.com/HbRiApU.png",//74
                "https://i.imgur.com/5hiM1Nv.png",//75
                "https://i.imgur.com/24vitfp.png",//76
                "https://i.imgur.com/9cuePsZ.png",//77
                "https://i.imgur.com/T8hoanv.png",//78
                "https://i.imgur.com/6QHcLBY.png",//79
                "https://i.imgur.com/6QHcLBY.png",//80

        };
        // Direct array access: pushImag(0) returns the first entry and pushImag(80) the last.
        return Imag[number];
    }

    /**
     * Same contract as pushImag: a number from 0 to 80 returns the string at that position, and
     * anything else throws ArrayIndexOutOfBoundsException.
     */
    public String pushImagEN(int number){
        // Laid out index for index like the table in pushImag, including the paired identical
        // entries from 9/10 through 79/80. Adding or removing an entry here without the matching
        // change in pushImag shifts every later position out of step between the two methods.
        String[] Imag = new String[]{"https://i.imgur.com/n8vWPhv.png", //0
                "https://imgur.com/T3Ku6Ew.png", //1
                "https://imgur.com/CkxI61L.png", //2
                "https://imgur.com/lSqmz0C.png", //3
                "https://imgur.com/AoWVcFI.png", //4
                "https://imgur.com/qaptVnx.png", //5
                "https://imgur.com/RQo2imS.png", //6
                "https://imgur.com/FuqJPLs.png", //7
                "https://imgur.com/rI5hSBO.png", //8
                "https://imgur.com/qIAEdF0.png",//9
                "https://imgur.com/qIAEdF0.png",//10
                "https://imgur.com/FhFJETj.png",//11
                "https://imgur.com/6a14XMD.png",//12
                "https://imgur.com/jNbhvvD.png",//13
                "https://imgur.com/2Jf1BW5.png",//14
                "https://imgur.com/G1ZNG8v.png",//15
                "https://imgur.com/k6w886U.png",//16
                "https://imgur.com/2HMpt8w.png",//17
                "https://imgur.com/Fp0VxqG.png",//18
                "https://imgur.com/1KRhDUH.png",//19
                "https://imgur.com/1KRhDUH.png",//20
                "https://imgur.com/xMBrjBl.png",//21
                "https://imgur.com/g8Jmb9O.png",//22
                "https://imgur.com/HWNpg0H.png",//23
                "https://imgur.com/cxboDUh.png",//24
                "https://imgur.com/HStybWl.png",//25
                "https://imgur.com/arr54qc.png",//26
                "https://imgur.com/9Ae73WA.png",//27
                "https://i.imgur.com/92EpyKm.png",//28
                "https://imgur.com/9D9sdtd.png",//29
                "https://imgur.com/9D9sdtd.png",//30
                "https://imgur.com/d55WB1c.png",//31
                "https://imgur.com/HQsMNk7.png",//32
                "https://imgur.com/eVa2rK9.png",//33
                "https://imgur.com/D4lYUAp.png",//34
                "https://imgur.com/8mGPZvy.png",//35
                "https://imgur.com/ze4ESTU.png",//36
                "https://imgur.com/iBkWZKh.png",//37
                "https://imgur.com/nzvNyro.png",//38
                "https://imgur.com/IEKEXhV.png",//39
                "https://imgur.com/IEKEXhV.png",//40
                "https://imgur.com/0qQBe3t.png",//41
                "https://imgur.com/K5io91r.png",//42
                "https://imgur.com/4NLPeSG.png",//43
                "https://imgur.com/UEBNzMa.png",//44
                "https://imgur.com/ecQUD12.png",//45
                "https://imgur.com/KYxELlF.png",//46
                "https://imgur.com/7amkiC2.png",//47
                "https://imgur.com/lQXmL59.png",//48
                "https://imgur.com/zqZpj5F.png",//49
                "https://imgur.com/zqZpj5F.png",//50
                "https://imgur.com/d36FhQZ.png",//51
                "https://imgur.com/kCMkrxL.png",//52
                "https://imgur.com/huwHy1y.png",//53
                "https://imgur.com/l6n5k5F.png",//54
                "https://imgur.com/IucJct7.png",//55
                "https://imgur.com/xKvPB1T.png",//56
                "https://imgur.com/spVvDTo.png",//57
                "https://imgur.com/1lNVkmE.png",//58
                "https://imgur.com/iREcnZL.png",//59
                "https://imgur.com/iREcnZL.png",//60
                "https://i.imgur.com/b2t25Hi.png",//61
                "https://i.imgur.com/oeST4Hc.png",//62
                "https://i.imgur.com/LvDNu6a.png",//63
                "https://i.imgur.com/mfYPbpx.png",//64
                "https://i.imgur.com/wyqx5E6.png",//65
                "https://i.imgur.com/tl00IPo.png",//66
                "https://i.imgur.com/Px8LtQ3.png",//67
                "https://i.imgur.com/lPUKgfr.png",//68
                "https://i.imgur.com/g58fBkx.png",//69
                "https://i.imgur.com/g58fBkx.png",//70
                "https://i.imgur.com/GZV9BEV.png",//71
                "https://i.imgur.com/GSZLYaJ.png",//72
                "https://i.imgur.com/rPi4xcm.png",//73
                "https://i.imgur.com/HbRiApU.png",//74
                "https://i.imgur.com/2u3hOQb.png",//75
                "https://i.imgur.com/24vitfp.png",//76
                "https://i.imgur.com/zyhRqLn.png",//77
                "https://i.imgur.com/bGKi60H.png",//78
                "https://i.imgur.com/q2cs4Rr.png",//79
                "https://i.imgur.com/q2cs4Rr.png",//80

        };
        // The array is local and rebuilt on each call, so edits to it affect no other state.
        return Imag[number];
    }
}
