package com.example.demo.html2pdf;

public final class R {
    private R() {
        /* cannot be instantiated */
    }

    public static final class string
    {
        private string() {}
        public static final int app_name = 0x7f0f0053;
    }
}
