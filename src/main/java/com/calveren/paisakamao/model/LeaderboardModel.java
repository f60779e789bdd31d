/*
 * Gson model for a leaderboard reply with three optional parts read by field name: a ranked player
 * list, a result list of totals with a message and success code, and a single summary object. Any
 * part missing from the JSON reads as null, so each getter's value needs a null check. The same
 * statistics take different types across the nested classes. user_id is a String in Summary but an
 * int in Leaderboard. tot_prize_won is a double in Summary but an int in Leaderboard and Result.
 */
package com.calveren.paisakamao.model;

import java.util.List;

public class LeaderboardModel {
    private List<Leaderboard> leaderboard;
    private List<Result> result;
    private Summary summary;

    public Summary getSummary() {
        return summary;
    }
    public List<Leaderboard> getLeaderboard() {
        return leaderboard;
    }

    public List<Result> getResult() {
        return result;
    }


    public static class Summary{
        private String user_id;
        private String full_name;

        private String profile_img;
        private int tot_played;
        private int tot_won;
        private double tot_prize_won;
        private double win_rate;
        private int rank;

        public String getUser_id() {return user_id;}
        public String getFull_name() {return full_name;}
        public String getProfile_img() {
            return profile_img;
        }
        public int getTot_played() {
            return tot_played;
        }
        public int getTot_won() {
            return tot_won;
        }
        public double getTot_prize_won() {
            return tot_prize_won;
        }
        public double getWin_rate() {
            return win_rate;
        }
        public int getRank() {
            return rank;
        }
    }
    public static class Leaderboard{
        private int user_id;
        private String full_name;
        private int tot_played;
        private int tot_won;
        /**
         * An int here, so a JSON value such as 12.5 fails the parse, while Summary accepts the
         * same key as a double.
         */
        private int tot_prize_won;
        private double win_rate;
        private int rank;

        public int getUser_id() {return user_id;}
        public String getFull_name() {return full_name;}
        public int getTot_played() {
            return tot_played;
        }
        public int getTot_won() {
            return tot_won;
        }
        public int getTot_prize_won() {
            return tot_prize_won;
        }
        public double getWin_rate() {
            return win_rate;
        }
        public int getRank() {
            return rank;
        }
    }

    public static class Result {
        private String msg;
        private int success;
        private int tot_played;
        private int tot_won;
        private double win_rate;
        private int tot_prize_won;

        public String getMsg() {
            return msg;
        }

        public int getSuccess() {
            return success;
        }

        public int getTot_played() {
            return tot_played;
        }

        public int getTot_won() {
            return tot_won;
        }

        public double getWin_rate() {
            return win_rate;
        }

        public int getTot_prize_won() {
            return tot_prize_won;
        }
    }
}
