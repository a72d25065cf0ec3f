package com.velnenor.cardview;

// Portrait (normal)
class DefaultCardViewConfig$Normal extends DefaultCardViewConfig$Default {
}
