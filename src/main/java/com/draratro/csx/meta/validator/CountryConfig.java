package com.draratro.csx.meta.validator;

import java.util.List;

/**
 * 国判定のためのコンフィグ
 */
public class CountryConfig {

    /** 郵便番号対応国リスト */
    public List<String> postCodeCountryList;
}
