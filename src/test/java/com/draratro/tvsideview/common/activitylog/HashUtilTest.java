/*
 * Checks that HMAC-SHA1 signing gives each thread the digest for its own key when two threads sign
 * the same input at the same time with different keys. The expected digests are first computed on
 * the test thread. Two pool threads, held at a latch, then sign 20000 times each, and every result
 * is compared with the expected digest for its key.
 */
package com.draratro.tvsideview.common.activitylog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Signing: the activity log signs device model names with one key while the device list signs a
 * nasne's UUID with the other, on other threads.
 */
public class HashUtilTest {

    private static final byte[] KEY_A = "first-key".getBytes();
    private static final byte[] KEY_B = "second-key".getBytes();

    @Test
    public void twoThreadsSigningWithTwoKeysEachGetTheirOwnKeysHmac() throws Exception {
        final String input = "KDL-40W600B";
        // These are computed before any other thread runs, so they are single-threaded reference
        // values for the concurrent results.
        final String expectedA = HashUtil.hmacSha1Hex(input, KEY_A);
        final String expectedB = HashUtil.hmacSha1Hex(input, KEY_B);
        // SHA-1 yields 20 bytes and hex takes two characters per byte, which gives 40.
        assertEquals(40, expectedA.length());
        assertEquals(40, expectedB.length());

        ExecutorService pool = Executors.newFixedThreadPool(2);
        // With a count of one, both workers block in await until countDown, so their loops overlap
        // instead of one finishing before the other starts.
        final CountDownLatch go = new CountDownLatch(1);
        try {
            List<Future<List<String>>> results = new ArrayList<>();
            // The order of this array fixes the order of the futures: index 0 signs with KEY_A and
            // index 1 with KEY_B, which the checks below rely on.
            for (final byte[] key : new byte[][] {KEY_A, KEY_B}) {
                results.add(pool.submit(new Callable<List<String>>() {
                    @Override
                    public List<String> call() throws Exception {
                        go.await();
                        List<String> signed = new ArrayList<>();
                        for (int i = 0; i < 20000; i++) {
                            signed.add(HashUtil.hmacSha1Hex(input, key));
                        }
                        return signed;
                    }
                }));
            }
            go.countDown();
            // get blocks until that worker has finished, and rethrows its failure wrapped in an
            // ExecutionException.
            for (String signed : results.get(0).get()) {
                assertEquals(expectedA, signed);
            }
            for (String signed : results.get(1).get()) {
                assertEquals(expectedB, signed);
            }
        } finally {
            // shutdownNow interrupts a worker that is still signing when an assertion has failed
            // early.
            pool.shutdownNow();
        }
    }
}
