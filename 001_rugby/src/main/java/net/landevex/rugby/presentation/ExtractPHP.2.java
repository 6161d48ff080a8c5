package net.landevex.rugby.presentation;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.FastHashMap;

/**
 * Holds per-season player statistics by category and derives combined totals and per-season best
 * players. Each season is a Map from player key to a Map of stat name to String value.
 */
public class ExtractPHP
{
   /**
    * Name used as "nom" in every best entry of a season that has no player.
    */
   String premierJoueur;
   /**
    * Championship seasons; index i in every season list stands for the same season.
    */
   List saisons;
   List saisonsAmical;
   List saisonsCoupe;
   /**
    * Combined seasons; the merge adds into these maps in place, so they must be mutable and must
    * exist for every season index used by the other lists.
    */
   List saisonsTous;

   /**
    * Per season, a Map of "championnat", "amical" and "tous" to the Lists that receive the best
    * entries.
    */
   List bestInSaison;

   /**
    * Merges the player statistics of the friendly, cup and championship seasons
    * into the combined totals, then records the best players of each season for
    * each category (essai, transformation, penalite, drop, point, note).
    */
   private void mergerStatistiques()
   {
      //for AMICAL
      // for each season
      for (int noSaison=0;noSaison<saisonsAmical.size();noSaison++)
      {
         //get the squad of this season
         Map effectif = (Map) saisonsAmical.get(noSaison);
         // saisonsTous is indexed by the same season number, so it must have at least as many
         // entries as saisonsAmical, saisonsCoupe and saisons, or get throws.
         Map effectifTous = (Map) saisonsTous.get(noSaison);

         //explore each player in this season
         Iterator levEffectif = effectif.keySet().iterator();
         while (levEffectif.hasNext())
         {
            //following this player
            String keyJoueur = (String) levEffectif.next();
            Map joueur = (Map) effectif.get(keyJoueur);
            if (effectifTous.containsKey(keyJoueur))
            {
               //get the "complete stats" for this player
               Map joueurTous = (Map) effectifTous.get(keyJoueur);

               //let's merge
               Iterator levStatsJoueur = joueur.keySet().iterator();
               while (levStatsJoueur.hasNext())
               {
                  // keyJoueur now holds a stat name rather than the player key; the player key is
                  // not read again in this branch, so the reuse does not disturb the outer loop.
                  keyJoueur = (String) levStatsJoueur.next();


                  if (keyJoueur.equals("position") || keyJoueur.equals("niveau"))
                  {
                     // Position is overwritten, not merged: the categories run amical, then coupe,
                     // then championnat, so the last one that lists the player sets it.
                     if (keyJoueur.equals("position")) joueurTous.put("position",joueur.get(keyJoueur));
                     else
                     {
                        //only if the player has a rating
                        if (!((String)joueur.get("niveau")).equals("N/A"))
                        {
                           // Both the stored rating and the stored "joue" are parsed here, so a
                           // missing "joue" makes parseInt throw.
                           if (joueurTous.containsKey("niveau"))
                           {
                              //average weighted by the games played
                              float niveau = Float.parseFloat((String) joueurTous.get("niveau"));
                              // The stored rating is weighted by the "joue" count held in
                              // joueurTous at this point, and the new rating counts as one more
                              // game; e.g. 6.0 over 4 games plus a rating of 8 gives (6.0*4+8)/5 =
                              // 6.4.
                              niveau *= Integer.parseInt( (String) joueurTous.get("joue"));
                              niveau += Float.parseFloat( (String) joueur.get(keyJoueur));
                              niveau /= Integer.parseInt( (String) joueurTous.get("joue")) + 1;
                              joueurTous.put("niveau", niveau+"");
                           }
                           else
                           {
                              String niveau = (String) joueur.get(keyJoueur);
                              // A first rating is stored as is, with ".0" appended when it has no
                              // decimal point, e.g. "7" becomes "7.0", the same text form the
                              // average writes.
                              if (niveau.indexOf(".")!=-1) joueurTous.put("niveau", joueur.get(keyJoueur));
                              else joueurTous.put("niveau", joueur.get(keyJoueur)+".0");
                           }
                        }
                     }
                  }
                  else
                  {
                     // Every other stat must be an integer string; it is added to the stored count
                     // and written back as a string, e.g. "2" and "3" give "5". A stat seen for
                     // the first time is copied as is.
                     if (joueurTous.containsKey(keyJoueur))
                     {
                        //get the stats for this player
                        int nb = Integer.parseInt((String) joueurTous.get(keyJoueur));

                        //merge with the current read
                        nb += Integer.parseInt((String) joueur.get(keyJoueur));

                        //register the stats
                        joueurTous.put(keyJoueur, nb+"");
                     }
                     else
                     {
                        //put the stat as it is (joue, essai, transformation,...)
                        joueurTous.put(keyJoueur, joueur.get(keyJoueur));
                     }
                  }
               }
            }
            else
            {
               //put a new entry in this season statistic
               Map newJoueur = new FastHashMap();
               // The player map is copied so that later merges into effectifTous change the copy
               // and never the map held by saisonsAmical; the values are Strings, so a shallow
               // copy is enough.
               newJoueur.putAll(joueur);
               effectifTous.put(keyJoueur, newJoueur);
            }
         }
      }

      //for COUPE
      // for each season
      for (int noSaison=0;noSaison<saisonsCoupe.size();noSaison++)
      {
         //get the squad of this season
         Map effectif = (Map) saisonsCoupe.get(noSaison);
         // Coupe stats are merged with the same rules as amical and add to totals that already
         // hold the amical figures.
         Map effectifTous = (Map) saisonsTous.get(noSaison);

         //explore each player in this season
         Iterator levEffectif = effectif.keySet().iterator();
         while (levEffectif.hasNext())
         {
            //following this player
            String keyJoueur = (String) levEffectif.next();
            Map joueur = (Map) effectif.get(keyJoueur);
            if (effectifTous.containsKey(keyJoueur))
            {
               //get the "complete stats" for this player
               Map joueurTous = (Map) effectifTous.get(keyJoueur);

               //let's merge
               Iterator levStatsJoueur = joueur.keySet().iterator();
               while (levStatsJoueur.hasNext())
               {
                  keyJoueur = (String) levStatsJoueur.next();


                  if (keyJoueur.equals("position") || keyJoueur.equals("niveau"))
                  {
                     if (keyJoueur.equals("position")) joueurTous.put("position",joueur.get(keyJoueur));
                     else
                     {
                        //only if the player has a rating
                        if (!((String)joueur.get("niveau")).equals("N/A"))
                        {
                           if (joueurTous.containsKey("niveau"))
                           {
                              //average weighted by the games played
                              float niveau = Float.parseFloat((String) joueurTous.get("niveau"));
                              niveau *= Integer.parseInt( (String) joueurTous.get("joue"));
                              niveau += Float.parseFloat( (String) joueur.get(keyJoueur));
                              niveau /= Integer.parseInt( (String) joueurTous.get("joue")) + 1;
                              joueurTous.put("niveau", niveau+"");
                           }
                           else
                           {
                              String niveau = (String) joueur.get(keyJoueur);
                              if (niveau.indexOf(".")!=-1) joueurTous.put("niveau", joueur.get(keyJoueur));
                              else joueurTous.put("niveau", joueur.get(keyJoueur)+".0");
                           }
                        }
                     }
                  }
                  else
                  {
                     if (joueurTous.containsKey(keyJoueur))
                     {
                        //get the stats for this player
                        int nb = Integer.parseInt((String) joueurTous.get(keyJoueur));

                        //merge with the current read
                        nb += Integer.parseInt((String) joueur.get(keyJoueur));

                        //register the stats
                        joueurTous.put(keyJoueur, nb+"");
                     }
                     else
                     {
                        //put the stat as it is (joue, essai, transformation,...)
                        joueurTous.put(keyJoueur, joueur.get(keyJoueur));
                     }
                  }
               }
            }
            else
            {
               //put a new entry in this season statistic
               Map newJoueur = new FastHashMap();
               newJoueur.putAll(joueur);
               effectifTous.put(keyJoueur, newJoueur);
            }
         }
      }

      //for CHAMPIONNAT
      // for each season
      for (int noSaison=0;noSaison<saisons.size();noSaison++)
      {
         //get the squad of this season
         Map effectif = (Map) saisons.get(noSaison);
         // Championnat is merged last, so its position is the one kept for every player it lists.
         Map effectifTous = (Map) saisonsTous.get(noSaison);

         //explore each player in this season
         Iterator levEffectif = effectif.keySet().iterator();
         while (levEffectif.hasNext())
         {
            //following this player
            String keyJoueur = (String) levEffectif.next();
            Map joueur = (Map) effectif.get(keyJoueur);
            if (effectifTous.containsKey(keyJoueur))
            {
               //get the "complete stats" for this player
               Map joueurTous = (Map) effectifTous.get(keyJoueur);

               //let's merge
               Iterator levStatsJoueur = joueur.keySet().iterator();
               while (levStatsJoueur.hasNext())
               {
                  keyJoueur = (String) levStatsJoueur.next();


                  if (keyJoueur.equals("position") || keyJoueur.equals("niveau"))
                  {
                     if (keyJoueur.equals("position")) joueurTous.put("position",joueur.get(keyJoueur));
                     else
                     {
                        //only if the player has a rating
                        if (!((String)joueur.get("niveau")).equals("N/A"))
                        {
                           if (joueurTous.containsKey("niveau"))
                           {
                              //average weighted by the games played
                              float niveau = Float.parseFloat((String) joueurTous.get("niveau"));
                              niveau *= Integer.parseInt( (String) joueurTous.get("joue"));
                              niveau += Float.parseFloat( (String) joueur.get(keyJoueur));
                              niveau /= Integer.parseInt( (String) joueurTous.get("joue")) + 1;
                              joueurTous.put("niveau", niveau+"");
                           }
                           else
                           {
                              String niveau = (String) joueur.get(keyJoueur);
                              if (niveau.indexOf(".")!=-1) joueurTous.put("niveau", joueur.get(keyJoueur));
                              else joueurTous.put("niveau", joueur.get(keyJoueur)+".0");
                           }
                        }
                     }
                  }
                  else
                  {
                     if (joueurTous.containsKey(keyJoueur))
                     {
                        //get the stats for this player
                        int nb = Integer.parseInt((String) joueurTous.get(keyJoueur));

                        //merge with the current read
                        nb += Integer.parseInt((String) joueur.get(keyJoueur));

                        //register the stats
                        joueurTous.put(keyJoueur, nb+"");
                     }
                     else
                     {
                        //put the stat as it is (joue, essai, transformation,...)
                        joueurTous.put(keyJoueur, joueur.get(keyJoueur));
                     }
                  }
               }
            }
            else
            {
               //put a new entry in this season statistic
               Map newJoueur = new FastHashMap();
               newJoueur.putAll(joueur);
               effectifTous.put(keyJoueur, newJoueur);
            }
         }
      }



      //find the best players of each season --------------------------------------
      //by saison
      for (int indice=0;indice<saisons.size();indice++)
      {
         // get this season
         Map saison = (Map) saisons.get(indice);

        // iterate over the players
        Iterator levteam = saison.keySet().iterator();

        //points of the last player, -1 while the season is empty
        int max = -1;

        // The holders are named against their content: value keeps the best transformation, nb the
        // best drop, valuePenalite the best essai and valueDrop the best penalite, as the "type"
        // labels set below show. Each holds "nb", "nom" and "position".
        Map value = new FastHashMap();
        Map nb = new FastHashMap();
        Map valuePenalite = new FastHashMap();
        Map valueDrop = new FastHashMap();
        Map valuePoint = new FastHashMap();
        Map valueNote = new FastHashMap();

        while (levteam.hasNext())
        {
           // get this player name and stats
           String key = (String) levteam.next();
           Map team = (Map) saison.get(key);

           int value2 = Integer.parseInt((String) team.get("drop"));
           // Strict > keeps the first player met on a tie, and players are met in map iteration
           // order. Each player map must hold "drop", "transformation", "essai" and "penalite" as
           // integer strings, or parseInt throws.
           if (!nb.containsKey("nb") || value2>Integer.parseInt((String)nb.get("nb")))
           {
              //new best drop
              nb.put("nb",value2+"");
              nb.put("nom",key);
              nb.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("transformation"));
           if (!value.containsKey("nb") || value2>Integer.parseInt((String)value.get("nb")))
           {
              //new best transformation
              value.put("nb",value2+"");
              value.put("nom",key);
              value.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("essai"));
           if (!valuePenalite.containsKey("nb") || value2>Integer.parseInt((String)valuePenalite.get("nb")))
           {
              //new best essai
              valuePenalite.put("nb",value2+"");
              valuePenalite.put("nom",key);
              valuePenalite.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("penalite"));
           if (!valueDrop.containsKey("nb") || value2>Integer.parseInt((String)valueDrop.get("nb")))
           {
              //new best penalite
              valueDrop.put("nb",value2+"");
              valueDrop.put("nom",key);
              valueDrop.put("position",team.get("position"));
           }
           //total = drop*3 + trans*2 + essai*5 + penalite*3
           max = Integer.parseInt((String)team.get("drop"))*3 + Integer.parseInt((String)team.get("transformation"))*2 + Integer.parseInt((String)team.get("essai"))*5 + Integer.parseInt((String)team.get("penalite"))*3;
           // e.g. 1 drop, 2 transformations, 1 essai and 0 penalite give 3 + 4 + 5 + 0 = 12
           // points. max is also the emptiness flag checked after the loop.
           if (!valuePoint.containsKey("nb") || max>Integer.parseInt((String)valuePoint.get("nb")))
           {
              //new best points
              valuePoint.put("nb",max+"");
              valuePoint.put("nom",key);
              valuePoint.put("position",team.get("position"));
           }

           //a player without a rating counts as 0.0
           float value1 = 0;
           if (team.containsKey("niveau"))
           {
              value1 = Float.parseFloat((String)team.get("niveau"));
           }
           else value1 = Float.parseFloat("0.0");
           // The rating is compared as a float and stored as its float text, e.g. "6.4".
           if (!valueNote.containsKey("nb") || value1>Float.parseFloat((String)valueNote.get("nb")))
           {
              //new best note
              valueNote.put("nb",value1+"");
              valueNote.put("nom",key);
              valueNote.put("position",team.get("position"));
           }
        }//end while

        // max is still -1 here when the season had no player; each holder then gets 0 and
        // premierJoueur so the six entries always carry "nb", "nom" and "position".
        if (max==-1)
        {
           //empty season: default entries
           value        .put("nb","0");
           value        .put("nom", premierJoueur);
           value        .put("position","");
           valuePenalite.put("nb","0");
           valuePenalite.put("nom", premierJoueur);
           valuePenalite.put("position","");
           nb           .put("nb","0");
           nb           .put("nom", premierJoueur);
           nb           .put("position","");
           valueDrop    .put("nb","0");
           valueDrop    .put("nom", premierJoueur);
           valueDrop    .put("position","");
           valuePoint   .put("nb","0");
           valuePoint   .put("nom", premierJoueur);
           valuePoint   .put("position","");
           valueNote    .put("nb","0");
           valueNote    .put("nom", premierJoueur);
           valueNote    .put("position","");
        }

        //register the bests of this season
        List champ = (List) ((Map)this.bestInSaison.get(indice)).get("championnat");
        valuePenalite.put("type", "essai");
        champ.add(valuePenalite);
        value.put("type", "transformation");
        champ.add(value);
        // The type label is "pénalité" with an accent, while the stat key read above is
        // "penalite".
        valueDrop.put("type", "pénalité");
        champ.add(valueDrop);
        nb.put("type", "drop");
        champ.add(nb);
        valuePoint.put("type", "point");
        champ.add(valuePoint);
        valueNote.put("type", "note");
        champ.add(valueNote);
      }
      //by saison amical
      for (int indice=0;indice<saisonsAmical.size();indice++)
      {
         // get the players of the season
         Map saison = (Map) saisonsAmical.get(indice);

        // iterate over the players
        Iterator levteam = saison.keySet().iterator();

        //points of the last player, -1 while the season is empty
        int max = -1;

        Map value = new FastHashMap();
        Map nb = new FastHashMap();
        Map valuePenalite = new FastHashMap();
        Map valueDrop = new FastHashMap();
        Map valuePoint = new FastHashMap();
        Map valueNote = new FastHashMap();

        while (levteam.hasNext())
        {
           // get this player
           String key = (String) levteam.next();
           Map team = (Map) saison.get(key);

           int value2 = Integer.parseInt((String) team.get("drop"));
           if (!nb.containsKey("nb") || value2>Integer.parseInt((String)nb.get("nb")))
           {
              //new best drop
              nb.put("nb",value2+"");
              nb.put("nom",key);
              nb.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("transformation"));
           if (!value.containsKey("nb") || value2>Integer.parseInt((String)value.get("nb")))
           {
              //new best transformation
              value.put("nb",value2+"");
              value.put("nom",key);
              value.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("essai"));
           if (!valuePenalite.containsKey("nb") || value2>Integer.parseInt((String)valuePenalite.get("nb")))
           {
              //new best essai
              valuePenalite.put("nb",value2+"");
              valuePenalite.put("nom",key);
              valuePenalite.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("penalite"));
           if (!valueDrop.containsKey("nb") || value2>Integer.parseInt((String)valueDrop.get("nb")))
           {
              //new best penalite
              valueDrop.put("nb",value2+"");
              valueDrop.put("nom",key);
              valueDrop.put("position",team.get("position"));
           }
           //total = drop*3 + trans*2 + essai*5 + penalite*3
           max = Integer.parseInt((String)team.get("drop"))*3 + Integer.parseInt((String)team.get("transformation"))*2 + Integer.parseInt((String)team.get("essai"))*5 + Integer.parseInt((String)team.get("penalite"))*3;
           if (!valuePoint.containsKey("nb") || max>Integer.parseInt((String)valuePoint.get("nb")))
           {
              //new best points
              valuePoint.put("nb",max+"");
              valuePoint.put("nom",key);
              valuePoint.put("position",team.get("position"));
           }

           // As in the championnat loop, a player without "niveau" counts as 0.0.
           float value1 = 0;
           if (team.containsKey("niveau"))
           {
              value1 = Float.parseFloat((String)team.get("niveau"));
           }
           else value1 = Float.parseFloat("0.0");
           if (!valueNote.containsKey("nb") || value1>Float.parseFloat((String)valueNote.get("nb")))
           {
              //new best note
              valueNote.put("nb",value1+"");
              valueNote.put("nom",key);
              valueNote.put("position",team.get("position"));
           }
        }//end while

        if (max==-1)
        {
           //empty season: default entries
           value        .put("nb","0");
           value        .put("nom",premierJoueur);
           value        .put("position","");
           valuePenalite.put("nb","0");
           valuePenalite.put("nom",premierJoueur);
           valuePenalite.put("position","");
           nb           .put("nb","0");
           nb           .put("nom",premierJoueur);
           nb           .put("position","");
           valueDrop    .put("nb","0");
           valueDrop    .put("nom",premierJoueur);
           valueDrop    .put("position","");
           valuePoint   .put("nb","0");
           valuePoint   .put("nom",premierJoueur);
           valuePoint   .put("position","");
           valueNote   .put("nb","0");
           valueNote   .put("nom",premierJoueur);
           valueNote   .put("position","");
        }

        //register the bests of this season
        List champ = (List) ((Map)this.bestInSaison.get(indice)).get("amical");
        valuePenalite.put("type", "essai");
        champ.add(valuePenalite);
        value.put("type", "transformation");
        champ.add(value);
        valueDrop.put("type", "pénalité");
        champ.add(valueDrop);
        nb.put("type", "drop");
        champ.add(nb);
        valuePoint.put("type", "point");
        champ.add(valuePoint);
        valueNote.put("type", "note");
        champ.add(valueNote);
      }
      //by saison tous
      for (int indice=0;indice<saisonsTous.size();indice++)
      {
         // get the players of the season
         Map saison = (Map) saisonsTous.get(indice);

        // iterate over the players
        Iterator levteam = saison.keySet().iterator();

        //points of the last player, -1 while the season is empty
        int max = -1;

        // saisonsTous is read after the three merges above, so these bests cover amical, coupe and
        // championnat together.
        Map value = new FastHashMap();
        Map nb = new FastHashMap();
        Map valuePenalite = new FastHashMap();
        Map valueDrop = new FastHashMap();
        Map valuePoint = new FastHashMap();
        Map valueNote = new FastHashMap();

        while (levteam.hasNext())
        {
           // get this player
           String key = (String) levteam.next();
           Map team = (Map) saison.get(key);

           int value2 = Integer.parseInt((String) team.get("drop"));
           if (!nb.containsKey("nb") || value2>Integer.parseInt((String)nb.get("nb")))
           {
              //new best drop
              nb.put("nb",value2+"");
              nb.put("nom",key);
              nb.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("transformation"));
           if (!value.containsKey("nb") || value2>Integer.parseInt((String)value.get("nb")))
           {
              //new best transformation
              value.put("nb",value2+"");
              value.put("nom",key);
              value.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("essai"));
           if (!valuePenalite.containsKey("nb") || value2>Integer.parseInt((String)valuePenalite.get("nb")))
           {
              //new best essai
              valuePenalite.put("nb",value2+"");
              valuePenalite.put("nom",key);
              valuePenalite.put("position",team.get("position"));
           }
           value2 = Integer.parseInt((String) team.get("penalite"));
           if (!valueDrop.containsKey("nb") || value2>Integer.parseInt((String)valueDrop.get("nb")))
           {
              //new best penalite
              valueDrop.put("nb",value2+"");
              valueDrop.put("nom",key);
              valueDrop.put("position",team.get("position"));
           }
           //total = drop*3 + trans*2 + essai*5 + penalite*3
           max = Integer.parseInt((String)team.get("drop"))*3 + Integer.parseInt((String)team.get("transformation"))*2 + Integer.parseInt((String)team.get("essai"))*5 + Integer.parseInt((String)team.get("penalite"))*3;
           if (!valuePoint.containsKey("nb") || max>Integer.parseInt((String)valuePoint.get("nb")))
           {
              //new best points
              valuePoint.put("nb",max+"");
              valuePoint.put("nom",key);
              valuePoint.put("position",team.get("position"));
           }

           float value1 = 0;
           if (team.containsKey("niveau"))
           {
              value1 = Float.parseFloat((String)team.get("niveau"));
           }
           else value1 = Float.parseFloat("0.0");
           if (!valueNote.containsKey("nb") || value1>Float.parseFloat((String)valueNote.get("nb")))
           {
              //new best note
              valueNote.put("nb",value1+"");
              valueNote.put("nom",key);
              valueNote.put("position",team.get("position"));
           }
        }//end while

        if (max==-1)
        {
           //empty season: default entries
           value        .put("nb","0");
           value        .put("nom",premierJoueur);
           value        .put("position","");
           valuePenalite.put("nb","0");
           valuePenalite.put("nom",premierJoueur);
           valuePenalite.put("position","");
           nb           .put("nb","0");
           nb           .put("nom",premierJoueur);
           nb           .put("position","");
           valueDrop    .put("nb","0");
           valueDrop    .put("nom",premierJoueur);
           valueDrop    .put("position","");
           valuePoint   .put("nb","0");
           valuePoint   .put("nom",premierJoueur);
           valuePoint   .put("position","");
           valueNote   .put("nb","0");
           valueNote   .put("nom",premierJoueur);
           valueNote   .put("position","");
        }

        //register the bests of this season
        List champ = (List) ((Map)this.bestInSaison.get(indice)).get("tous");
        valuePenalite.put("type", "essai");
        champ.add(valuePenalite);
        value.put("type", "transformation");
        champ.add(value);
        valueDrop.put("type", "pénalité");
        champ.add(valueDrop);
        nb.put("type", "drop");
        champ.add(nb);
        valuePoint.put("type", "point");
        champ.add(valuePoint);
        valueNote.put("type", "note");
        champ.add(valueNote);
      }
   }
}
