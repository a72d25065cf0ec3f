package com.draratro.sel.espresso.io.service;

/*package local*/ class CrackleQueue$1 {
}
