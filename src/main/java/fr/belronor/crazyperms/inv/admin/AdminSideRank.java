/*
 * Admin inventory menu for editing the single rank currently selected in the parent GUI. Each
 * refresh, getContent rereads the parent's rank, writes its current values into the first lore
 * line of reusable buttons and adds the buttons that fit its type. A click opens a chat prompt
 * whose callback later edits the rank, changes the power directly, moves the type's default,
 * removes the rank after a two-click confirmation, or switches to the inherits or perms menu.
 * Edits stay in memory until getPreviousMenu runs, which recomputes permissions, refreshes players
 * and saves the edited rank along with every rank that lost default status here.
 */
package fr.belronor.crazyperms.inv.admin;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentClick;
import fr.belronor.crazyinv.InventoryGUI;
import fr.belronor.crazyinv.InventoryLocation;
import fr.belronor.crazyinv.InventoryMenu;
import fr.belronor.crazyinv.PlayerPromptEvent;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.inv.InvUtils;
import fr.belronor.crazyperms.rank.HonoRank;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

public class AdminSideRank extends InventoryMenu<AdminSideGUI> implements InventoryContentClick{

	/**
	 * Confirmation window for removal: a second click on the remove button counts only if it comes
	 * less than this many units of CrazyUtils.getTimeMillis after the first.
	 */
	private static final long removeTimeout = 3000;
	
	private final InventoryContent visualName = new InventoryContent("visualname"),
								   visualChat = new InventoryContent("visualchat"),
								   visualTablist = new InventoryContent("visualtablist"),
								   power = new InventoryContent("power"),
								   defaultRank = new InventoryContent("default"),
								   chatFormat = new InventoryContent("chatformat"),
								   tablistFormat = new InventoryContent("tablistformat"),
								   timetoget = new InventoryContent("timetoget"),
								   remove = new InventoryContent("remove"),
								   inherits = new InventoryContent("inherits"),
								   perms = new InventoryContent("perms");
	
	/**
	 * The GUI opener, used for every translation lookup; onInvContentClick's own pl parameter
	 * shadows it inside that method.
	 */
	private final Player pl;
	/**
	 * Starts at 0, so the first remove click opens the window rather than confirming, unless
	 * getTimeMillis itself is below removeTimeout.
	 */
	private long lastRemoveTime = 0;
	/**
	 * Cached copy of the parent's rank, refreshed by getContent and getName; prompt callbacks read
	 * it when the answer arrives, not when the button was clicked.
	 */
	private RankBase actualRank = null;
	/**
	 * Ranks whose default status was taken away by this menu; being a set, each is saved once per
	 * exit, and since it is never cleared every later exit saves them again.
	 */
	private final Set<RankBase> othersRanksToSave = new HashSet<>();
	
	public AdminSideRank(AdminSideGUI parent){
		super(parent);
		
		this.pl = parent.getOpener();
		
		visualName.setMat(Material.NAME_TAG);
		visualName.setFlags(InventoryContent.allFlags);
		visualName.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.visualname.name"));
		visualName.addContentClickEvent(this);
		// Arrays.asList gives a fixed-size list that allows set but not add, so the set(0, ...)
		// calls in getContent rely on this single entry.
		visualName.setLores(Arrays.asList(""));
		
		visualChat.setMat(Material.NAME_TAG);
		visualChat.setFlags(InventoryContent.allFlags);
		visualChat.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.visualchat.name"));
		visualChat.addContentClickEvent(this);
		visualChat.setLores(Arrays.asList(""));
		
		visualTablist.setMat(Material.NAME_TAG);
		visualTablist.setFlags(InventoryContent.allFlags);
		visualTablist.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.visualtablist.name"));
		visualTablist.addContentClickEvent(this);
		visualTablist.setLores(Arrays.asList(""));
		
		power.setMat(Material.REDSTONE_COMPARATOR);
		power.setFlags(InventoryContent.allFlags);
		power.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.power.name"));
		power.addContentClickEvent(this);
		power.setLores(Arrays.asList(""));
		
		defaultRank.setMat(Material.LEVER);
		defaultRank.setFlags(InventoryContent.allFlags);
		defaultRank.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.default.name"));
		defaultRank.addContentClickEvent(this);
		defaultRank.setLores(Arrays.asList(""));
		
		chatFormat.setMat(Material.ITEM_FRAME);
		chatFormat.setFlags(InventoryContent.allFlags);
		chatFormat.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.main.chatformat.name"));
		chatFormat.addContentClickEvent(this);
		chatFormat.setLores(Arrays.asList(""));
		
		tablistFormat.setMat(Material.ITEM_FRAME);
		tablistFormat.setFlags(InventoryContent.allFlags);
		tablistFormat.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.main.tablistformat.name"));
		tablistFormat.addContentClickEvent(this);
		tablistFormat.setLores(Arrays.asList(""));
		
		timetoget.setMat(Material.WATCH);
		timetoget.setFlags(InventoryContent.allFlags);
		timetoget.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.hono.timetoget.name"));
		timetoget.addContentClickEvent(this);
		timetoget.setLores(Arrays.asList(""));
		
		remove.setMat(Material.CACTUS);
		remove.setFlags(InventoryContent.allFlags);
		remove.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.remove.name"));
		remove.addContentClickEvent(this);
		// The remove button's lore is a fixed description; getContent never overwrites it.
		remove.setLores(Arrays.asList(CrazyPerms.I18N.get(pl, "gui.adminside.rank.remove.desc")));
		
		// The inherits and perms buttons only navigate, so they carry no lore.
		inherits.setMat(Material.LEASH);
		inherits.setFlags(InventoryContent.allFlags);
		inherits.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.inherits"));
		inherits.addContentClickEvent(this);
		
		perms.setMat(Material.SHULKER_SHELL);
		perms.setFlags(InventoryContent.allFlags);
		perms.setName(CrazyPerms.I18N.get(pl, "gui.adminside.rank.perms"));
		perms.addContentClickEvent(this);
		
	}
	
	@Override
	public Map<InventoryLocation, InventoryContent> getContent(){
		// The map is rebuilt on every call, so type-specific buttons from a previously shown rank
		// do not linger.
		actualRank = parent.getActualRank();
		Map<InventoryLocation, InventoryContent> map = new HashMap<>();
		InventoryContent rankContent = InvUtils.getContentForRank(actualRank, pl);
		map.put(new InventoryLocation(5,2), rankContent);
		visualName.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), actualRank.getVisualName()));
		visualChat.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), actualRank.getVisualChat()));
		visualTablist.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), actualRank.getVisualTablist()));
		power.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), actualRank.getPower()+""));
		// Default status is checked by reference identity against the manager's default for this
		// rank's type.
		defaultRank.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), actualRank == CrazyPerms.MAN.getDefault(actualRank.getType()) ? "§a"+CrazyPerms.I18N.get(pl, "value.true") : "§c"+CrazyPerms.I18N.get(pl, "value.false")));
		map.put(new InventoryLocation(2,4), visualName);
		map.put(new InventoryLocation(3,4), visualChat);
		map.put(new InventoryLocation(4,4), visualTablist);
		map.put(new InventoryLocation(2,5), power);
		map.put(new InventoryLocation(3,5), defaultRank);
		map.put(new InventoryLocation(7,5), inherits);
		map.put(new InventoryLocation(8,5), perms);
		map.put(new InventoryLocation(8,2), remove);
		// MAIN ranks get both format buttons and HONO ranks get timetoget in the slot
		// tablistFormat would use; any other type adds neither.
		switch(actualRank.getType()){
		case MAIN:
			chatFormat.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), ((MainRank) actualRank).getChatFormat()));
			tablistFormat.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), ((MainRank) actualRank).getTablistFormat()));
			map.put(new InventoryLocation(7,4), chatFormat);
			map.put(new InventoryLocation(8,4), tablistFormat);
			break;
		case HONO:
			// Converts milliseconds to whole seconds, dropping the remainder: 90500 gives 90.
			int inSeconds = (int) Math.floor(((HonoRank) actualRank).getMsToPass()/1000);
			// The plural key is used only above 1, so 0 and 1 both use "period.second"; 90 uses
			// "period.seconds".
			timetoget.getLores().set(0, String.format(CrazyPerms.I18N.get(pl, "gui.current"), String.format(CrazyPerms.I18N.get(pl, "period.second" + (inSeconds > 1 ? "s" : "" )), inSeconds+"")));
			map.put(new InventoryLocation(8,4), timetoget);
		}
		return map;
	}

	@Override
	public String getName(){
		actualRank = parent.getActualRank();
		// The title key comes from the parent's rank type, not from actualRank.getType().
		return String.format(CrazyPerms.I18N.get(pl, "gui.adminside.rank."+parent.getActualRankType().getTypeIdentifier()+".name"), Constants.getAlternateColor(parent.getActualRank().getVisualName()));
	}
	
	@Override
	public String getPreviousMenu(){
		try {
			// The result of this call is discarded; it runs before each save, and updateAllPlayers
			// runs once for the edited rank.
			CrazyPerms.MAN.getAllValidPermissions(actualRank.getType(), actualRank.getIdentifier(), true);
			CrazyPerms.MAN.updateAllPlayers();
			CrazyPerms.MAN.saveRank(actualRank.getType(), actualRank.getIdentifier());
			// The first SQLException stops any remaining saves and plays the failure sound, yet
			// "ranktype" is still returned so navigation proceeds.
			for(RankBase r : othersRanksToSave){
				CrazyPerms.MAN.getAllValidPermissions(r.getType(), r.getIdentifier(), true);
				CrazyPerms.MAN.saveRank(r.getType(), r.getIdentifier());
			}
		}catch (SQLException e){ InventoryGUI.playFailedSound(pl); }
		return "ranktype";
	}
	
	@Override
	public void onInvContentClick(Player pl, InventoryContent content, ClickType click){
		if(content == visualName){
			parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
				@Override
				public void playerString(String msg){
					// A null answer means the prompt ended without text; the rank is left
					// unchanged.
					if(msg == null){
						InventoryGUI.playFailedSound(pl);
						return;
					}
					actualRank.setVisualName(msg);
					// Refreshing calls getContent again, so the new value appears in the button's
					// lore.
					parent.getManager().updateInventory(pl);
					InventoryGUI.playSuccessSound(pl);
				}
			});
			return;
				
			
		}else{
			
			if(content == visualChat){
				parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
					@Override
					public void playerString(String msg){
						if(msg == null){
							InventoryGUI.playFailedSound(pl);
							return;
						}
						actualRank.setVisualChat(msg);
						parent.getManager().updateInventory(pl);
						InventoryGUI.playSuccessSound(pl);
					}
				});
				return;
					
			}else{
				
				if(content == visualTablist){
					parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
						@Override
						public void playerString(String msg){
							if(msg == null){
								InventoryGUI.playFailedSound(pl);
								return;
							}
							actualRank.setVisualTablist(msg);
							parent.getManager().updateInventory(pl);
							InventoryGUI.playSuccessSound(pl);
						}
					});
					return;
						
				}else{
					
					if(content == power){
						
						// Shift-left prompts for an exact value, left adds one and right subtracts
						// one (10 becomes 11 or 9); other click types do nothing.
						if(click == ClickType.SHIFT_LEFT){
							parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
								@Override
								public void playerString(String msg){
									if(msg == null){
										InventoryGUI.playFailedSound(pl);
										return;
									}else{
										try{
											// Integer.valueOf throws NumberFormatException for
											// text such as "abc" or values beyond int range; the
											// catch reports it and keeps the old power.
											int power = Integer.valueOf(msg);
											actualRank.setPower(power);
											parent.getManager().updateInventory(pl);
											InventoryGUI.playSuccessSound(pl);
										}catch(Exception e){
											CrazyPerms.I18N.sendMessage(pl, "prompt.invalid.number", msg);
											InventoryGUI.playFailedSound(pl);
											return;
										}
									}
								}
							});
							return;
						}else{
							if(click == ClickType.LEFT){
								actualRank.setPower(actualRank.getPower() + 1);
								parent.getManager().updateInventory(pl);
								InventoryGUI.playSuccessSound(pl);
								return;
							}else{
								if(click == ClickType.RIGHT){
									actualRank.setPower(actualRank.getPower() - 1);
									parent.getManager().updateInventory(pl);
									InventoryGUI.playSuccessSound(pl);
									return;
								}
							}
						}
						
					}else{
						
						if(content == defaultRank){
							RankBase oldDefault = CrazyPerms.MAN.getDefault(actualRank.getType());
							// The current default cannot be toggled off; the default only moves
							// when another rank of the type is chosen.
							if(actualRank == oldDefault){
								InventoryGUI.playFailedSound(pl);
								return;
							}
							CrazyPerms.MAN.setDefault(actualRank.getType(), actualRank.getIdentifier());
							parent.getManager().updateInventory(pl);
							InventoryGUI.playSuccessSound(pl);
							
							// The previous default changed status, so it is queued to be saved
							// with the edited rank on exit.
							othersRanksToSave.add(oldDefault);
							
						}else{
							
							if(content == remove){
								
								// A second click within removeTimeout confirms the removal
								if(CrazyUtils.getTimeMillis() - lastRemoveTime < removeTimeout){
									// Removing the last rank of a type is refused, so at least one
									// rank remains to hold the default.
									if(CrazyPerms.MAN.getRanks(actualRank.getType()).size() <= 1){
										InventoryGUI.playFailedSound(pl);
										return;
									}
									// Captured before removal, while the manager still reports
									// this rank as the default.
									boolean isDefault = CrazyPerms.MAN.getDefault(actualRank.getType()) == actualRank;
									if(CrazyPerms.MAN.removeRank(actualRank.getType(), actualRank.getIdentifier())){
										InventoryGUI.playSuccessSound(pl);
									}else{
										InventoryGUI.playFailedSound(pl);
									}	
									if(isDefault){
										List<RankBase> typeRanks = CrazyPerms.MAN.getRanks(actualRank.getType());
										// The new default is whichever rank sorts first under
										// Constants.sortByPowerA; the size check above guarantees
										// at least two ranks existed before removal.
										typeRanks.sort(Constants.sortByPowerA);
										RankBase firstRankByPower = typeRanks.get(0);
										CrazyPerms.MAN.setDefault(firstRankByPower.getType(), firstRankByPower.getIdentifier());
									}
									// Switch menus before clearing the rank and refreshing. This
									// menu's getContent dereferences the parent's rank and would
									// fail on null if it were still the shown menu. Leaving through
									// getPreviousMenu saves the ranks whose default status changed.
									parent.setMenu(getPreviousMenu());
									parent.setActualRank(null);
									parent.getManager().updateInventory(pl);
									return;
								}else{
									// First click: the same last-rank check, then the confirmation
									// window opens. Clicks at 1000 and 3500 differ by 2500 and
									// confirm; a second click at 4500 would only restart the
									// window.
									if(CrazyPerms.MAN.getRanks(actualRank.getType()).size() <= 1){
										InventoryGUI.playFailedSound(pl);
										return;
									}
									lastRemoveTime = CrazyUtils.getTimeMillis();
									InventoryGUI.playButtonSound(pl);
								}
								
							}else{
								
								if(content == inherits){
									InventoryGUI.playButtonSound(pl);
									parent.setMenu("inherits");
									parent.getManager().updateInventory(pl);
									return;
										
								}else{
									if(content == perms){
										InventoryGUI.playButtonSound(pl);
										((AdminSidePerms) parent.getMenus().get("perms")).setActualMode(AdminSidePerms.MODE_RANK);
										parent.setMenu("perms");
										parent.getManager().updateInventory(pl);
										return;		
										
									}else{
										
										if(content == chatFormat){
											// Guards against editing a format on a rank whose type
											// has no such field, which would make the MainRank
											// cast fail.
											if(actualRank.getType() != RankType.MAIN){
												return;
											}
											
											parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
												@Override
												public void playerString(String msg){
													if(msg == null){
														InventoryGUI.playFailedSound(pl);
														return;
													}
													((MainRank) actualRank).setChatFormat(msg);
													parent.getManager().updateInventory(pl);
													InventoryGUI.playSuccessSound(pl);
												}
											});
											return;
												
										}else{
											
											if(content == tablistFormat){
												// Same type guard as chatFormat, protecting the
												// MainRank cast in the callback.
												if(actualRank.getType() != RankType.MAIN){
													return;
												}
												
												parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
													@Override
													public void playerString(String msg){
														if(msg == null){
															InventoryGUI.playFailedSound(pl);
															return;
														}
														((MainRank) actualRank).setTablistFormat(msg);
														parent.getManager().updateInventory(pl);
														InventoryGUI.playSuccessSound(pl);
													}
												});
												return;
													
											}else{
												
												if(content == timetoget){
													// Only HONO ranks have a time to reach, so other
													// types ignore this button.
													if(actualRank.getType() != RankType.HONO){
														return;
													}
													
													parent.getManager().addPlayerPromptEvent(pl, new PlayerPromptEvent(){
														@Override
														public void playerString(String msg){
															if(msg == null){
																InventoryGUI.playFailedSound(pl);
																return;
															}else{
																try{
																	// The seconds are parsed as an int and widened to
																	// long before multiplying, so "90" becomes 90000 ms
																	// without int overflow.
																	long timetoget = Integer.valueOf(msg);
																	((HonoRank) actualRank).setMsToPass(timetoget*1000);
																	parent.getManager().updateInventory(pl);
																	InventoryGUI.playSuccessSound(pl);
																}catch(Exception e){
																	CrazyPerms.I18N.sendMessage(pl, "prompt.invalid.number", msg);
																	InventoryGUI.playFailedSound(pl);
																	return;
																}
															}
														}
													});
													return;
														
												}
												
											}
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
