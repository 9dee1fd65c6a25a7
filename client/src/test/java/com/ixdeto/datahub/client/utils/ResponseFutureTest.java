package com.ixdeto.datahub.client.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixdeto.datahub.client.kafka.ResponseMessageListener;

import org.junit.jupiter.api.Test;

class ResponseFutureTest {

    @Test
    void cancelWakesAWaitingGet() throws Exception {
        ResponseFuture future = new ResponseFuture("t1", new ResponseMessageListener(null));
        Thread waiter = new Thread(() -> {
            try {
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        Thread.sleep(100);

        future.cancel(true);
        waiter.join(5000);

        assertFalse(waiter.isAlive());
        assertTrue(future.isDone());
    }
}
