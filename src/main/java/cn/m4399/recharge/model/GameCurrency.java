package cn.m4399.recharge.model;

/**
 * The game's currency: its name and how much of it one yuan buys.
 */
public class GameCurrency {

    private final String name;
    private final int amount;

    public GameCurrency(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        // Amount 100 and name "gold" print as "100 gold".
        return amount + " " + name;
    }
}
