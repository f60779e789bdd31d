/*
 * Gson model of the info-page replies: a list of Result rows, each holding a success code and HTML
 * strings. The field names are the JSON keys, so renaming one silently leaves it null.
 */
package com.calveren.paisakamao.model;

import java.util.List;

/**
 * Envelope of the info pages. Each endpoint fills the one HTML field it serves.
 */
public class ConfigurationModel {

    /**
     * Null when the reply has no result key, so check it before reading the first row.
     */
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * Stays 0 when the key is absent, because Gson leaves missing primitives at their default
         * value.
         */
        private int success;
        private String faq;
        private String privacy_policy;
        private String legal_policy;
        private String about_us;
        private String terms_condition;
        private String rules;

        public int getSuccess() {
            return success;
        }

        public String getFaq() {
            return faq;
        }

        public String getPrivacy_policy() {
            return privacy_policy;
        }

        public String getLegal_policy() {
            return legal_policy;
        }

        public String getAbout_us() {
            return about_us;
        }

        public String getTerms_condition() {
            return terms_condition;
        }

        public String getRules() {
            return rules;
        }
    }
}
