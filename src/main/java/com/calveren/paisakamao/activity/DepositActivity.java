package com.calveren.paisakamao.activity;

import androidx.appcompat.app.AppCompatActivity;

public class DepositActivity extends AppCompatActivity {
}
