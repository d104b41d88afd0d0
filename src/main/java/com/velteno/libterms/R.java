package com.velteno.libterms;

public final class R {
    public static final class drawable {
        public static final int def_theme_background=0x7f020047;
        public static final int def_theme_button_bg_accept=0x7f020048;
        public static final int def_theme_button_bg_decline=0x7f020049;
        public static final int def_theme_seekbar_box=0x7f02004a;
        public static final int def_theme_seekbar_button=0x7f02004b;
        public static final int def_theme_seekbar_progress=0x7f02004c;
    }
    public static final class id {
        public static final int velteno_acceptButton=0x7f0a0037;
        public static final int velteno_ageLabelTextView=0x7f0a0033;
        public static final int velteno_ageSeekBar=0x7f0a0035;
        public static final int velteno_ageSeekBarText=0x7f0a0034;
        public static final int velteno_declineButton=0x7f0a0036;
        public static final int velteno_dialog=0x7f0a002c;
        public static final int velteno_dialogAcceptButton=0x7f0a002e;
        public static final int velteno_dialogMessage=0x7f0a002d;
        public static final int velteno_iAcceptLabel=0x7f0a0038;
        public static final int velteno_mainLayout=0x7f0a0032;
        public static final int velteno_scrollView=0x7f0a0031;
    }
    public static final class layout {
        public static final int info_dialog=0x7f030010;
        public static final int terms=0x7f030013;
    }
    public static final class string {
        public static final int velteno_acceptButton=0x7f050022;
        public static final int velteno_acceptButtonNoTerms=0x7f050024;
        public static final int velteno_ageLabel=0x7f05001f;
        public static final int velteno_ageOver30=0x7f05002e;
        public static final int velteno_criteriaNotMetDescription=0x7f05002a;
        public static final int velteno_criteriaNotMetTitle=0x7f050029;
        public static final int velteno_declineButton=0x7f050023;
        public static final int velteno_declineButtonNoTerms=0x7f050025;
        public static final int velteno_declineErrorButton=0x7f05002d;
        public static final int velteno_declineErrorDescription=0x7f050031;
        public static final int velteno_declineErrorDescriptionNoTerms=0x7f05002c;
        public static final int velteno_declineErrorTitle=0x7f05002b;
        public static final int velteno_defaultEulaUrl=0x7f050028;
        public static final int velteno_defaultPrivacyPolicyUrl=0x7f050027;
        public static final int velteno_defaultTermsOfServiceUrl=0x7f050026;
        public static final int velteno_eulaButton=0x7f050021;
        public static final int velteno_iAcceptLabel=0x7f05002f;
        public static final int velteno_inlineLink_eula=0x7f050034;
        public static final int velteno_inlineLink_privacyPolicy=0x7f050032;
        public static final int velteno_inlineLink_tos=0x7f050033;
        public static final int velteno_introText=0x7f05001e;
        public static final int velteno_introTitle=0x7f05001d;
        public static final int velteno_language=0x7f05001c;
        public static final int velteno_privacyPolicyButton=0x7f050030;
        public static final int velteno_termsButton=0x7f050020;
    }
    public static final class style {
        public static final int termstheme=0x7f080000;
    }
}
