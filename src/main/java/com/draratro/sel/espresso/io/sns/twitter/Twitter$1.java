package com.draratro.sel.espresso.io.sns.twitter;
