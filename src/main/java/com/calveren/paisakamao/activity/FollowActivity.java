package com.calveren.paisakamao.activity;

import androidx.appcompat.app.AppCompatActivity;

public class FollowActivity extends AppCompatActivity {
}
