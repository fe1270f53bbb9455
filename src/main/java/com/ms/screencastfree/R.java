package com.ms.screencastfree;

public final class R {
}
