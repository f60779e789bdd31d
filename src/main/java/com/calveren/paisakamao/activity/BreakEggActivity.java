package com.calveren.paisakamao.activity;

import androidx.appcompat.app.AppCompatActivity;

public class BreakEggActivity extends AppCompatActivity {
}
