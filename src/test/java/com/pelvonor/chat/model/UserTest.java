package com.pelvonor.chat.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/** Users are one user by uid, in hashed sets and maps too. */
public class UserTest {
    @Test
    public void sameUidIsOneEntryOfAHashSet() {
        User fresh = new User();
        fresh.setUid(10004);
        fresh.setNickname("小雨");
        User stale = new User();
        stale.setUid(10004);
        assertEquals(1, new HashSet<>(Arrays.asList(fresh, stale)).size());
    }
}
