package com.draratro.sel.espresso.io.service;

/*package local*/ class YoutubeQueue$1 {
}
