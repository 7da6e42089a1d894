/*
 * Loads a suffix list and an exception list from a bundled resource and matches a sequence of
 * labels against a newline-separated list by binary search. readDatabase publishes both arrays
 * under the instance lock and only then releases readCompleteLatch, so a thread that awaits the
 * latch sees both set. findMatchingRule is static and works on whatever bytes and labels it is
 * given, joining the labels with dots as it compares instead of building a string.
 */
package publicsuffix;

import java.io.EOFException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import streams.BufferedDataReader;
import streams.BufferedSource;
import streams.InputStreamSource;
import streams.Timeout;
import streams.Utils;

import util.ByteBufferPool;

public final class PublicSuffixDatabase {
    public static final byte[] WILDCARD_LABEL = new byte[]{'*'};
    public static final String[] EMPTY_RULE = new String[0];
    public static final String[] WILDCARD_RULE = new String[]{"*"};
    public static final PublicSuffixDatabase INSTANCE = new PublicSuffixDatabase();

    public final AtomicBoolean listRead = new AtomicBoolean(false);
    /**
     * Count of one, released only by a readDatabase call that found the resource.
     */
    public final CountDownLatch readCompleteLatch = new CountDownLatch(1);

    /**
     * Null until readDatabase assigns both together.
     */
    public byte[] publicSuffixList;
    public byte[] exceptionList;

    public PublicSuffixDatabase() {
    }

    // Binary search over the newline-separated entries for one equal to the labels
    // from the given index on, joined by dots.
    public static String findMatchingRule(byte[] domainLabels, byte[][] rules, int labelMinIndex) {
        // domainLabels is the list searched: entries in unsigned byte order, each ending in '\n';
        // rules holds the labels and labelMinIndex must index one of them; an empty list returns
        // null.
        int labelMaxIndex, ruleMaxIndex;
        boolean skipWildcard;
        int labelMax = domainLabels.length;
        int labelMin = 0;
        while (labelMin < labelMax) {
            // Jump to the middle byte, then back up to the preceding '\n', or to -1 before the
            // first entry, to find where that entry starts.
            int labelMidpoint = (labelMin + labelMax) / 2;
            while (labelMidpoint > -1 && domainLabels[labelMidpoint] != '\n') {
                labelMidpoint--;
            }
            int labelStart = labelMidpoint + 1;
            // The forward scan starts at the entry's second byte, so it relies on no entry being
            // empty.
            labelMidpoint = 1;
            while (domainLabels[labelStart + labelMidpoint] != '\n') {
                labelMidpoint++;
            }
            int labelEnd = labelStart + labelMidpoint;
            int labelLength = labelEnd - labelStart;

            int ruleMinIndex;
            ruleMinIndex = labelMinIndex;
            ruleMaxIndex = 0;
            labelMaxIndex = 0;
            // skipWildcard makes the next comparison use '.' (46) before the next label;
            // ruleMaxIndex restarts at -1 so the increment after that comparison lands on 0.
            skipWildcard = false;
            int compareResult;
            while (true) {
                int ruleChar;
                if (skipWildcard) {
                    ruleChar = 46;
                    skipWildcard = false;
                } else {
                    ruleChar = rules[ruleMinIndex][ruleMaxIndex] & 255;
                }
                compareResult = ruleChar - (domainLabels[labelStart + labelMaxIndex] & 255);
                if (compareResult != 0) {
                    break;
                }
                labelMaxIndex++;
                ruleMaxIndex++;
                // Stop when the entry runs out; at the end of a label move to the next, or stop
                // after the last one.
                if (labelMaxIndex != labelLength) {
                    if (rules[ruleMinIndex].length == ruleMaxIndex) {
                        if (ruleMinIndex == rules.length - 1) {
                            break;
                        }
                        ruleMinIndex++;
                        ruleMaxIndex = -1;
                        skipWildcard = true;
                    }
                } else {
                    break;
                }
            }

            if (compareResult >= 0) {
                // The joined labels sort after this entry, so search past its '\n'; a negative
                // result searches before its start.
                if (compareResult > 0) {
                    labelMin = labelEnd + 1;
                } else {
                    // All compared bytes matched, so remaining length decides: labels "co","uk"
                    // from index 0 against entry "co.uk" leave 0 and 0, and the entry is returned.
                    int labelBytesLeft = labelLength - labelMaxIndex;
                    int ruleBytesLeft = rules[ruleMinIndex].length - ruleMaxIndex;
                    // ruleMaxIndex is reused as the index of each later label, adding lengths not
                    // yet compared.
                    ruleMaxIndex = ruleMinIndex + 1;
                    while (ruleMaxIndex < rules.length) {
                        ruleBytesLeft += rules[ruleMaxIndex].length;
                        ruleMaxIndex++;
                    }
                    if (ruleBytesLeft < labelBytesLeft) {
                        labelMax = labelStart - 1;
                    } else if (ruleBytesLeft <= labelBytesLeft) {
                        return new String(domainLabels, labelStart, labelLength, ByteBufferPool.CHARSET);
                    } else {
                        labelMin = labelEnd + 1;
                    }
                }
            } else {
                labelMax = labelStart - 1;
            }
        }
        return null;
    }

    public final void readDatabase() throws EOFException {
        // Without the resource the method returns with both lists null and the latch not released.
        InputStream resourceAsStream = PublicSuffixDatabase.class.getResourceAsStream("publicsuffixes.gz");
        if (resourceAsStream == null) {
            return;
        }
        Timeout forever = new Timeout();
        Logger logger = Utils.LOGGER;
        InputStreamSource inputStreamSource = new InputStreamSource(forever, resourceAsStream);
        BufferedSource bufferedSource = new BufferedSource(inputStreamSource);
        BufferedDataReader gzipSource = new BufferedDataReader(bufferedSource);

        byte[] publicSuffixListBytes;
        byte[] exceptionListBytes;
        try {
            // Two blocks follow one another, each an int byte count then that many bytes: suffix
            // list first, exception list second.
            publicSuffixListBytes = new byte[gzipSource.readInt()];
            gzipSource.readFully(publicSuffixListBytes);
            exceptionListBytes = new byte[gzipSource.readInt()];
            gzipSource.readFully(exceptionListBytes);
        } finally {
            // Closed on every path, including when a read throws.
            ByteBufferPool.closeQuietly(gzipSource);
        }
        synchronized (this) {
            this.publicSuffixList = publicSuffixListBytes;
            this.exceptionList = exceptionListBytes;
        }
        // Released after the lists are published, so awaiting threads see them.
        readCompleteLatch.countDown();
    }
}
