package com.draratro.csx.spot.core.simple.sentence_analyzer.en_us;
