package com.valneto.partner.module.activities;

import com.valneto.partner.base.BaseActivity;

public class LoginActivity extends BaseActivity {
}
