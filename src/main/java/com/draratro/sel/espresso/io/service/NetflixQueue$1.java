package com.draratro.sel.espresso.io.service;

/*package local*/ class NetflixQueue$1 {
}
