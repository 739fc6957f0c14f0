/*
 * Picks a multiset of the given weights whose sum equals, or comes close to, a target, using an
 * unbounded subset-sum table. algo builds the table, find walks back through it choosing a random
 * valid weight at each step, and the resolve overloads choose which total to reconstruct.
 */
package com.elvivik.visioboxplayer

import java.util.Random

class KnapsackProblem(was: Array<Int>) {

    private var _was: Array<Int>

    private val _rnd = Random()

    private var n = 0

    // dp[i] is the largest reachable sum of weights not exceeding i
    private fun algo(w: Int) : IntArray {

        val dp = IntArray(w+1)

        for (i in 1..w) {

            dp[i] = dp[i-1];

            // Each weight may be reused; for example, weights {3, 5} give dp[8] = 8 via 3 + 5 and
            // dp[9] = 9 via 3 + 3 + 3.
            for (w in _was) if (i >= w && dp[i] <= dp[i-w]+w) dp[i] = dp[i-w]+w;

        }

        return dp

    }

    // walks back from i0, picking a random weight at each step that keeps the rest reachable
    private fun find(i0:Int, ans: ArrayList<Int>, dp: IntArray) {

        if (dp[i0] != i0) return

        var i = i0

        val uni = HashSet<Int>()

        var opt = ArrayList<Int>()

        while (true) {

            for (w in _was) if (i - w > -1 && dp[i - w] == i - w && uni.add(w)) opt.add(w)

            val nopt = opt.size

            if (nopt == 0) break

            // The choice is random, so repeated calls can return different combinations with the
            // same sum.
            val optI = opt[_rnd.nextInt(nopt)]

            i -= optI

            ans.add(optI)

            opt.clear()

            uni.clear()

        }

    }

    init {

        // Duplicate weights are dropped, and the array order follows the hash set, not the input.
        val hwas = HashSet<Int>()

        for (w in was) hwas.add(w)

        _was = Array<Int>(hwas.size, {0})

        _was = hwas.toArray(_was)

        n = _was.size

    }

    fun resolve(w: Int) : List<Int> {

        val dp = algo(w)

        val ans = ArrayList<Int>()

        if (dp[w] == w) find(w, ans, dp)

        return ans

    }

    fun resolve(w: Int, eps: Int) : List<Int> {

        // Example with w = 20 and eps = 3: checks totals 17 to 23 and keeps the reachable one
        // nearest 20, taking the lower one on a tie. An empty result means no total in range is
        // reachable.
        val minw = if(w - eps > 4) w - eps else w

        val maxw = w + eps

        val dp = algo(maxw)

        val ans = ArrayList<Int>()

        var bestOpt = -1

        var bestEps = eps + 1;

        for (i in minw..maxw) {

            val bestEpsLocal = Math.abs(w - dp[i])

            if (dp[i] == i && bestEpsLocal < bestEps) {

                bestOpt = i

                bestEps = bestEpsLocal

            }

        }

        if (bestOpt != -1) find(bestOpt, ans, dp)

        return ans

    }

}
