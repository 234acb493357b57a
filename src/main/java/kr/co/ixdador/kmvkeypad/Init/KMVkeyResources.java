/*
 * Holds the drawable resource ids that the keypad screens and the input display draw from, one
 * Integer array per keypad mode or screen element. The face arrays for number, lowercase,
 * uppercase and special keys line up by position with the edit-display arrays mKMVEditNumImg,
 * mKMVEditLowImg, mKMVEditUpperImg and mKMVEditSpecialImg. The remaining arrays supply function
 * keys, key popups, key backgrounds, press effects and the popup cancel and confirm images. Each
 * instance builds its own arrays, and the fields are public and non-final, so callers read entries
 * by index and can replace them.
 */
package kr.co.ixdador.kmvkeypad.Init;

import kr.co.ixdador.kmvkeypad.R;

/**
 * Position carries the meaning in every array, so order must be kept when entries change. Both
 * number arrays hold ten entries ordered 1 through 9 and then 0, so index 9 is the kmv_n0 or
 * kmv_en0 image and an index k below 9 shows digit k+1. The three face arrays for letters and
 * symbols each hold 42 entries: character keys at 0 to 28 and 30 to 36, kmv_change_upkey
 * (kmv_change_upkey_over in the uppercase set) at 29, and kmv_kback, kmv_change, kmv_change_re,
 * kmv_space and kmv_ok at 37 to 41.
 */
public class KMVkeyResources {

    //0-9 layout 넘버
    public Integer[] mKMVNumKeyExIDs ={
            R.drawable.kmv_n1, R.drawable.kmv_n2, R.drawable.kmv_n3, R.drawable.kmv_n4, R.drawable.kmv_n5,
            R.drawable.kmv_n6, R.drawable.kmv_n7, R.drawable.kmv_n8, R.drawable.kmv_n9, R.drawable.kmv_n0} ;

    //0-9 에디트 뷰
    public Integer[] mKMVEditNumImg ={
            R.drawable.kmv_en1, R.drawable.kmv_en2, R.drawable.kmv_en3, R.drawable.kmv_en4, R.drawable.kmv_en5,
            R.drawable.kmv_en6, R.drawable.kmv_en7, R.drawable.kmv_en8, R.drawable.kmv_en9, R.drawable.kmv_en0} ;

    //0-9 하단 기능키
    public Integer[] mKMVNumKeyOptionIDs ={
            R.drawable.kmv_nem, R.drawable.kmv_nre, R.drawable.kmv_nback,R.drawable.kmv_nback,} ;

    //키패드 팝업
    public Integer[] mKMVkeypadPopup={
            R.drawable.kmv_lp, R.drawable.kmv_p, R.drawable.kmv_rp
    };

    //영어 소문자 이미지
    public Integer[]  mKMVkeyLowImg ={  R.drawable.kmv_sn1, R.drawable.kmv_sn2, R.drawable.kmv_sn3, R.drawable.kmv_sn4,
            R.drawable.kmv_sn5, R.drawable.kmv_sn6, R.drawable.kmv_sn7, R.drawable.kmv_sn8, R.drawable.kmv_sn9, R.drawable.kmv_sn0,

            R.drawable.kmv_sq, R.drawable.kmv_sw, R.drawable.kmv_se, R.drawable.kmv_sr, R.drawable.kmv_st, R.drawable.kmv_sy,
            R.drawable.kmv_su, R.drawable.kmv_si, R.drawable.kmv_so, R.drawable.kmv_sp,

            R.drawable.kmv_sa, R.drawable.kmv_ss, R.drawable.kmv_sd, R.drawable.kmv_sf, R.drawable.kmv_sg, R.drawable.kmv_sh,
            R.drawable.kmv_sj, R.drawable.kmv_sk, R.drawable.kmv_sl, R.drawable.kmv_change_upkey,

            R.drawable.kmv_sz, R.drawable.kmv_sx, R.drawable.kmv_sc, R.drawable.kmv_sv, R.drawable.kmv_sb, R.drawable.kmv_sn,
            R.drawable.kmv_sm, R.drawable.kmv_kback, R.drawable.kmv_change, R.drawable.kmv_change_re,

            R.drawable.kmv_space, R.drawable.kmv_ok} ;

    //영어 대문자 이미지
    public Integer[]  mKMVkeyUpperImg ={
            R.drawable.kmv_s0,
            R.drawable.kmv_s1,
            R.drawable.kmv_s2,
            R.drawable.kmv_s3,
            R.drawable.kmv_s4,
            R.drawable.kmv_s5,
            R.drawable.kmv_s6,
            R.drawable.kmv_s7,
            R.drawable.kmv_s8,
            R.drawable.kmv_s9,

            R.drawable.kmv_uq,
            R.drawable.kmv_uw,
            R.drawable.kmv_ue,
            R.drawable.kmv_ur,
            R.drawable.kmv_ut,
            R.drawable.kmv_uy,
            R.drawable.kmv_uu,
            R.drawable.kmv_ui,
            R.drawable.kmv_uo,
            R.drawable.kmv_up,

            R.drawable.kmv_ua,
            R.drawable.kmv_us,
            R.drawable.kmv_ud,
            R.drawable.kmv_uf,
            R.drawable.kmv_ug,
            R.drawable.kmv_uh,
            R.drawable.kmv_uj,
            R.drawable.kmv_uk,
            R.drawable.kmv_ul,
            R.drawable.kmv_change_upkey_over,

            R.drawable.kmv_uz,
            R.drawable.kmv_ux,
            R.drawable.kmv_uc,
            R.drawable.kmv_uv,
            R.drawable.kmv_ub,
            R.drawable.kmv_un,
            R.drawable.kmv_um,
            R.drawable.kmv_kback,
            R.drawable.kmv_change,
            R.drawable.kmv_change_re,
            R.drawable.kmv_space,

            R.drawable.kmv_ok} ;

    //특수문자 이미지
    public Integer[]  mKMVkeySpecialImg ={
            R.drawable.kmv_s0, R.drawable.kmv_s1, R.drawable.kmv_s2, R.drawable.kmv_s3, R.drawable.kmv_s4,
            R.drawable.kmv_s5, R.drawable.kmv_s6, R.drawable.kmv_s7, R.drawable.kmv_s8, R.drawable.kmv_s9,

            R.drawable.kmv_s10,  R.drawable.kmv_s11,  R.drawable.kmv_s12,  R.drawable.kmv_s13,  R.drawable.kmv_s14,  R.drawable.kmv_s15,
            R.drawable.kmv_s16 , R.drawable.kmv_s17,  R.drawable.kmv_s18,  R.drawable.kmv_s19

            , R.drawable.kmv_s20, R.drawable.kmv_s21, R.drawable.kmv_s22, R.drawable.kmv_s23, R.drawable.kmv_s24, R.drawable.kmv_s25,
            R.drawable.kmv_s26, R.drawable.kmv_s27, R.drawable.kmv_s28, R.drawable.kmv_change_upkey

            ,R.drawable.kmv_s29
            ,R.drawable.kmv_s30, R.drawable.kmv_s31
            ,R.drawable.kmv_s6
            ,R.drawable.kmv_s33, R.drawable.kmv_s34, R.drawable.kmv_s35

            , R.drawable.kmv_kback,R.drawable.kmv_change, R.drawable.kmv_change_re, R.drawable.kmv_space ,R.drawable.kmv_ok} ;

    /**
     * Edit-display images for the lowercase face, 36 entries with no function keys: the first ten
     * repeat mKMVEditNumImg in the same 1-to-0 order, then kmv_esq through kmv_esm in the face's
     * row order. Because the face has an extra entry at 29, any face index above 28 is one higher
     * than its edit index, for example face 30 (kmv_sz) against edit 29 (kmv_esz).
     */
    public Integer[] mKMVEditLowImg ={
            R.drawable.kmv_en1, R.drawable.kmv_en2, R.drawable.kmv_en3, R.drawable.kmv_en4, R.drawable.kmv_en5,
            R.drawable.kmv_en6, R.drawable.kmv_en7, R.drawable.kmv_en8, R.drawable.kmv_en9, R.drawable.kmv_en0,
            R.drawable.kmv_esq, R.drawable.kmv_esw, R.drawable.kmv_ese, R.drawable.kmv_esr, R.drawable.kmv_est,
            R.drawable.kmv_esy, R.drawable.kmv_esu, R.drawable.kmv_esi, R.drawable.kmv_eso, R.drawable.kmv_esp,
            R.drawable.kmv_esa, R.drawable.kmv_ess, R.drawable.kmv_esd, R.drawable.kmv_esf, R.drawable.kmv_esg,
            R.drawable.kmv_esh, R.drawable.kmv_esj, R.drawable.kmv_esk, R.drawable.kmv_esl, R.drawable.kmv_esz,
            R.drawable.kmv_esx, R.drawable.kmv_esc, R.drawable.kmv_esv, R.drawable.kmv_esb, R.drawable.kmv_esn,
            R.drawable.kmv_esm} ;

    /**
     * Edit-display images for the uppercase face, 36 entries laid out like mKMVEditLowImg with the
     * same one-step offset after index 28. Its first ten are the same kmv_es0 to kmv_es9 ids that
     * open mKMVEditSpecialImg, just as the uppercase face shares kmv_s0 to kmv_s9 with the special
     * face.
     */
    public Integer[] mKMVEditUpperImg ={
            R.drawable.kmv_es0, R.drawable.kmv_es1, R.drawable.kmv_es2, R.drawable.kmv_es3, R.drawable.kmv_es4,
            R.drawable.kmv_es5, R.drawable.kmv_es6, R.drawable.kmv_es7, R.drawable.kmv_es8, R.drawable.kmv_es9,
            R.drawable.kmv_euq, R.drawable.kmv_euw, R.drawable.kmv_eue, R.drawable.kmv_eur, R.drawable.kmv_eut,
            R.drawable.kmv_euy, R.drawable.kmv_euu, R.drawable.kmv_eui, R.drawable.kmv_euo, R.drawable.kmv_eup,
            R.drawable.kmv_eua, R.drawable.kmv_eus, R.drawable.kmv_eud, R.drawable.kmv_euf, R.drawable.kmv_eug,
            R.drawable.kmv_euh, R.drawable.kmv_euj, R.drawable.kmv_euk, R.drawable.kmv_eul,R.drawable.kmv_euz,
            R.drawable.kmv_eux, R.drawable.kmv_euc, R.drawable.kmv_euv, R.drawable.kmv_eub, R.drawable.kmv_eun,
            R.drawable.kmv_eum} ;

    /**
     * Edit-display images for the special face, 36 entries: kmv_es0 to kmv_es31 in order up to
     * index 31, then kmv_es6, kmv_es2, kmv_es1 and kmv_es0 again at 32 to 35. These ids are
     * therefore not unique within the array, so an id cannot be mapped back to one index; look
     * images up by index only.
     */
    public Integer[] mKMVEditSpecialImg ={
            R.drawable.kmv_es0, R.drawable.kmv_es1, R.drawable.kmv_es2, R.drawable.kmv_es3, R.drawable.kmv_es4,
            R.drawable.kmv_es5, R.drawable.kmv_es6, R.drawable.kmv_es7, R.drawable.kmv_es8, R.drawable.kmv_es9,

            R.drawable.kmv_es10, R.drawable.kmv_es11, R.drawable.kmv_es12, R.drawable.kmv_es13, R.drawable.kmv_es14,
            R.drawable.kmv_es15, R.drawable.kmv_es16, R.drawable.kmv_es17, R.drawable.kmv_es18, R.drawable.kmv_es19,

            R.drawable.kmv_es20, R.drawable.kmv_es21, R.drawable.kmv_es22, R.drawable.kmv_es23, R.drawable.kmv_es24,
            R.drawable.kmv_es25, R.drawable.kmv_es26,R.drawable.kmv_es27, R.drawable.kmv_es28, R.drawable.kmv_es29,

            R.drawable.kmv_es30, R.drawable.kmv_es31, R.drawable.kmv_es6, R.drawable.kmv_es2, R.drawable.kmv_es1, R.drawable.kmv_es0


    } ;
    //키패드 백그라운드
    public Integer[] mKMVkeyBackImg ={
            R.drawable.kmv_kp_bk_n, R.drawable.kmv_kp_bk_a, R.drawable.kmv_bk_b, R.drawable.kmv_bk_b

    } ;

    //키 패드 이펙트

    public Integer[] mKMVkeyEffectImg ={ R.drawable.kmv_kp_bk_b_select , R.drawable.kmv_kp_bk_bex_click
    } ;
    //숫자 백
    public Integer[] mKMVNumKeyBack ={
            R.drawable.kmv_bk_n, R.drawable.kmv_bk_b, R.drawable.kmv_bk_b_over
    } ;
    //팝업 취소 확인 이미지
    public Integer[] mKMVPopUPBack ={
            R.drawable.kmv_n_cancel_b, R.drawable.kmv_n_ok_b
    } ;
    //팝업 취소 확인 edit
    public Integer[] mKMVPopupEdit ={
            R.drawable.kmv_cb, R.drawable.kmv_ob
    } ;


}
