package com.draratro.csx.spot.core.simple.sentence_analyzer.ja_jp;
