/*
 * Reads the org tree that Directory seeds from a JSON resource, through ContactManager queries
 * that each return an AsyncTask and answer a CallBack. Answer waits on that task, drains the main
 * looper and returns what its callback received. A single Answer is reused across calls, keeping
 * its last result. describe flattens nodes into "id type count;" so that a whole child list can be
 * compared as one string.
 */
package com.lanvilio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import com.lanvilio.common.data.OrgNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.Directory;

/** The org tree, seeded from src/test/resources/directory.json. */
@RunWith(RobolectricTestRunner.class)
public class OrgTreeTest {

    /** Takes what a request answers, once its task has run. */
    static class Answer<R, E> implements CallBack<R, E> {
        /**
         * The last success value; a failure leaves it untouched, so a reused Answer can still hold
         * an older result.
         */
        R result;
        boolean failed;

        @Override
        public void onSuccess(R result) {
            this.result = result;
        }

        @Override
        public void onFailure(E error) {
            failed = true;
        }

        @Override
        public Releasable getReleasable() {
            return () -> false;
        }

        R await(AsyncTask<?, ?, ?> task) throws Exception {
            // get waits for the task's background work; draining the main looper afterwards lets a
            // result posted there reach this Answer before result is read.
            task.get();
            ShadowLooper.idleMainLooper();
            return result;
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkStart.start();
        // Seeds the directory from the resource's file path before any query runs.
        Directory.seed(getClass().getResource("/directory.json").getPath());
    }

    private static String describe(List<OrgNode> nodes) {
        StringBuilder sb = new StringBuilder();
        for (OrgNode node : nodes) {
            sb.append(node.getNodeId()).append(' ').append(node.getType()).append(' ')
                    .append(node.getData().getCount()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void rootAndChildrenLeaveOutVmrWhenAsked() throws Exception {
        Answer<OrgNode, Void> root = new Answer<>();
        // With false, vmr nodes are kept: the root counts 5 and lists rd, vmr and t1 as its
        // children.
        OrgNode all = root.await(ContactManager.getOrgRoot(false, root));
        assertEquals("总部", all.getName());
        assertEquals(5, all.getData().getCount());
        assertEquals("rd 1 3;vmr 1 1;t1 5 1;", describe(all.getChildren()));
        // Each child holds the root as its parent.
        assertEquals(all, all.getChildren().get(0).getParent());

        // With true, the vmr child is dropped and the count falls by its 1, from 5 to 4.
        OrgNode noVmr = root.await(ContactManager.getOrgRoot(true, root));
        assertEquals(4, noVmr.getData().getCount());
        assertEquals("rd 1 3;t1 5 1;", describe(noVmr.getChildren()));

        Answer<List<OrgNode>, Void> children = new Answer<>();
        // The children of rd with vmr left out: s1 and s2 of type 2, and d1 of type 4, each
        // counting 1.
        assertEquals("s1 2 1;s2 2 1;d1 4 1;",
                describe(children.await(ContactManager.getOrgChildNodeList("rd", true, children))));
        // children.result still holds the list from the await above; its first node has number
        // 2001 and parent id rd.
        OrgNode zhang = children.result.get(0);
        assertEquals("2001", zhang.getNumbers().get(0).number);
        assertEquals("rd", zhang.getParentId());
    }

    @Test
    public void usersOfAnOrgAreItsLeavesWithoutVmr() throws Exception {
        Answer<List<OrgNode>, String> users = new Answer<>();
        // From the root, the users are the non-vmr leaves s1, s2, d1 and t1, even though t1 sits
        // directly under the root.
        assertEquals("s1 2 1;s2 2 1;d1 4 1;t1 5 1;", describe(users.await(ContactManager.getUserByOrgId("root", users))));
        // An id that is itself a user yields just that node.
        assertEquals("s2 2 1;", describe(users.await(ContactManager.getUserByOrgId("s2", users))));
        // an id the tree does not know has no users
        assertEquals("", describe(users.await(ContactManager.getUserByOrgId("nobody", users))));
    }

    @Test
    public void withoutATreeTheRootFails() throws Exception {
        // Clearing the cloud directory leaves no tree, so getOrgRoot calls onFailure and result
        // stays null.
        Directory.clearCloud();
        Answer<OrgNode, Void> root = new Answer<>();
        assertNull(root.await(ContactManager.getOrgRoot(false, root)));
        assertEquals(true, root.failed);
    }
}
