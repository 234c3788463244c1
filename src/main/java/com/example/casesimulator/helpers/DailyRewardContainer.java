package com.example.casesimulator.helpers;

/**
 * What a hit in the daily game wins: the item and the money.
 */
public class DailyRewardContainer {
    public WeaponDetails rewardedWeapon;
    public int money;

    public DailyRewardContainer(WeaponDetails rewardedWeapon, int money) {
        this.rewardedWeapon = rewardedWeapon;
        this.money = money;
    }
}
