/*
 * Exercises the market, recycle and auction view models against the real Room database under
 * Robolectric. Each test seeds a cultivator through CultivatorRepository and drives a view model.
 * It then waits in settle for the LiveData to change and reads stones and items straight from the
 * repositories to check what was saved. The auction test advances the looper clock in 500 ms steps
 * so the view model's countdown can run out.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Market buying and recycling and the auction house through their view models and the real database. */
@RunWith(RobolectricTestRunner::class)
class MarketAndAuctionTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Opened when the test instance is built and shared by both repositories; close must shut it
     * before the singleton is destroyed.
     */
    private val db = AppDatabase.getInstance(app)
    private val cultivators = CultivatorRepository(db.cultivatorDao())
    private val inventory = InventoryRepository(db.inventoryDao(), db.cultivatorDao(), db)

    @After
    fun close() {
        // let the view models' last Room queries finish before the database closes under them
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Close before destroyInstance so the next test's getInstance opens a fresh database.
        db.close()
        AppDatabase.destroyInstance()
    }

    /** Runs the main looper (advancing its clock by [step]) until [done] holds. */
    private fun settle(step: Duration = Duration.ZERO, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // With the default zero step only tasks already due run; a positive step also moves
            // the looper clock so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }

    private fun stones() = runBlocking { cultivators.getActiveCultivator()!!.spiritStones }
    /**
     * Sums quantity over every material row of that name, so split stacks count as one total.
     */
    private fun held(name: String) = runBlocking { inventory.getMaterials(cultivators.getActiveCultivator()!!.id) }
        .filter { it.name == name }.sumOf { it.quantity }

    @Test
    fun buyingIsRefusedWithTooFewStonesAndAddsTheItemWithEnough() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator(spiritStones = 0)) }
        val vm = MarketViewModel(app)
        vm.loadMarket(MarketTier.COMMON)
        settle { vm.marketItems.value!!.isNotEmpty() }
        val item = vm.marketItems.value!!.first()
        // First attempt with zero stones; the expected refusal must leave the balance at 0.
        vm.buyItem(item)
        settle { vm.message.value == "灵石不足" }
        assertEquals(0L, stones())

        // Exactly the price, so a successful buy must bring the balance back to 0.
        runBlocking { cultivators.addSpiritStones(me.id, item.price.toLong()) }
        vm.buyItem(item)
        settle { vm.message.value == "购买成功！${item.name}" }
        assertEquals(0L, stones())
        assertTrue(runBlocking { inventory.hasItemByName(me.id, item.name) })
    }

    @Test
    fun recyclingPaysItsPriceAndAnAppraisedBulkRecyclePaysTheRaisedPrice() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator(spiritStones = 100)) }
        runBlocking {
            inventory.addItem(me.id, Item(name = "凝露草", type = ItemType.MATERIAL, quantity = 3,
                quality = Quality.SPIRIT, materialType = MaterialType.HERB))
        }
        val vm = MarketRecycleViewModel(app)
        vm.loadRecycleItems(RecycleTab.ALL)
        settle { vm.recycleItems.value!!.isNotEmpty() }
        val herb = vm.recycleItems.value!!.single()
        assertTrue(herb.recyclePrice > 0)

        vm.recycleSingle(herb.item, herb.recyclePrice)
        // Waits for both the smaller stack and the end of loading, so the balance read next
        // includes the sale.
        settle { held("凝露草") == 2 && vm.isLoading.value == false }
        assertEquals(100L + herb.recyclePrice, stones())

        // appraisal costs 100 and raises the price by half; the selected row is then recycled in bulk
        settle { vm.recycleItems.value!!.singleOrNull()?.item?.quantity == 2 }
        val again = vm.recycleItems.value!!.single()
        vm.appraiseItem(again.item)
        // The price is raised by half and truncated, e.g. 15 becomes (15 * 1.5).toInt() = 22.
        settle { vm.recycleItems.value!!.single().recyclePrice == (again.recyclePrice * 1.5).toInt() }
        vm.toggleSelect(again.item.id)
        vm.recycleSelected()
        settle { held("凝露草") == 1 }
        // Start 100, plus the first sale, minus 100 for appraisal, plus the raised price: the two
        // 100s cancel, leaving herb.recyclePrice plus the raised price.
        settle { stones() == herb.recyclePrice + (again.recyclePrice * 1.5).toInt().toLong() }
    }

    @Test
    fun aBidThatWinsTheAuctionTakesTheStonesAndGivesTheItem() {
        val me = runBlocking { cultivators.createNewCultivator("A", Cultivator(spiritStones = 10_000_000)) }
        val vm = AuctionHouseViewModel(app)
        vm.loadAuctionHouse()
        settle { vm.auctionState.value != null }
        // every NPC has dropped out, so the player's bid stands when the hammer falls
        val open = vm.auctionState.value!!
        // Writing the state directly also sets one second left, so the next countdown tick ends
        // the auction.
        vm.auctionState.value = open.copy(npcBidders = open.npcBidders.map { it.copy(isActive = false) }, timeLeft = 1)
        vm.playerBid()
        // Read after the bid, since the bid raises currentPrice and that is the amount the win
        // must charge.
        val price = vm.auctionState.value!!.currentPrice
        assertEquals("player", vm.auctionState.value!!.highestBidder)

        // 500 ms steps advance the looper clock so the countdown reaches zero and the sale
        // settles.
        settle(Duration.ofMillis(500)) { vm.message.value?.startsWith("竞拍成功") == true }
        assertEquals(10_000_000L - price, stones())
        assertTrue(runBlocking { inventory.hasItemByName(me.id, open.item.name) })
    }
}
