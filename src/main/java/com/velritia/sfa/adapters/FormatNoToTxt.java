/*
 * Turns a decimal amount string into Romanian words for lei and bani, optionally preceded by the
 * numeric amount and "RON". formatValues splits the input at the decimal point and sends the
 * integer part and the cents part separately to convertSumToLetters. It then joins the two word
 * strings with the currency names. convertSumToLetters walks the digits from left to right and
 * picks a branch by the place value of the current digit. Each branch appends a word or word
 * fragment with no spaces, sometimes looking one digit back or ahead to build teens, "si" joins
 * and the "de" forms. Neither method keeps state between calls; each result is built in a local
 * string.
 */
package com.velritia.sfa.adapters;

import android.util.Log;

import com.velritia.sfa.P;

/**
 * Holds only static methods and no fields, so it needs no instance and separate calls share
 * nothing.
 */
public class FormatNoToTxt {

    /**
     * Returns "<amount> RON (<words>)", or only "(<words>)" when showOnlyFormattedSum is true.
     * sumaString must be non-null because its length is read at once. Example: "125.50" with false
     * gives "125.50 RON (unasutadouazecisicinci lei  si cincizeci bani)". The integer part and the
     * cents part are each spelled as a standalone digit string. Any character other than a digit
     * produces no word.
     */
    public static String formatValues(String sumaString,boolean showOnlyFormattedSum){
        // The three branches below cover every combination of existaBanii and the "00" check, so
        // this empty default is always replaced.
        String txtValues = "";
        // Stays empty when the input has no '.', in which case the whole input is spelled instead
        // of this part.
        String formattedSum = "";
        // Holds the text after the last '.' and is compared against "00" to decide whether cents
        // are spelled at all.
        String substringBani = "";
        // Set once any '.' is seen and never cleared; it selects between the split branches and
        // the whole-string branch.
        boolean existaBanii = false;
        // The loop does not stop at the first '.'. With several dots the last one decides the
        // split, and the earlier dots stay inside formattedSum.
        for (int i = 0; i < sumaString.length(); i++){
            if (sumaString.charAt(i) == '.'){
                existaBanii = true;
                // length - (length - i) reduces to i, so this keeps everything before the dot; for
                // "125.50" the dot is at i = 3, giving "125".
                formattedSum = sumaString.substring(0,sumaString.length()-(sumaString.length()-i));
                // formattedSum.length() + 1 equals i + 1, so this starts just past the dot and
                // runs to the end, giving "50". A trailing dot as in "125." leaves an empty string
                // here, which is not "00", so the first branch below runs with an empty cents word
                // string.
                substringBani = sumaString.substring(formattedSum.length()+1,sumaString.length());
            }
        }
        P.ls(" the value is "+ substringBani);
        // Non-zero cents: both parts are spelled and joined with "si" and the bani unit. "05" also
        // lands here and gives "cinci", because a leading 0 in the tens place adds no word.
        if (existaBanii && !substringBani.equals("00")){
            txtValues = convertSumToLetters(formattedSum)+ " lei  si "+convertSumToLetters(substringBani)+" bani";
        }else if(existaBanii && substringBani.equals("00")){
            txtValues = convertSumToLetters(formattedSum)+ " lei";
        }else if(!existaBanii){
            txtValues = convertSumToLetters(sumaString)+ " lei";
        }

        // The parentheses are always present; the numeric prefix repeats the caller's string
        // unchanged, dot and cents included.
        String completeValual = (!showOnlyFormattedSum ? (sumaString + " RON ") : (""))+"("+txtValues+")";
        // Callers receive the full text. A null input never reaches this point because the first
        // length() call throws.
        return completeValual;
    }

    /**
     * Spells a digit string as Romanian words glued together without spaces. The count of digits
     * still to follow maps to a place: 0 units, 1 tens, 2 hundreds, 3 thousands, 4 tens of
     * thousands, 5 hundreds of thousands, 6 millions, 7 tens of millions, 8 hundreds of millions,
     * 9 billions, 10 tens of billions. A digit with 11 or more digits after it matches no branch
     * and adds nothing. An empty string returns "", and zero digits add no word of their own, so
     * "0" also gives "".
     */
    private static String convertSumToLetters(String amount) {
        // Writes one info-level entry to the Android log per call, so a split amount logs the
        // integer part and the cents part separately.
        Log.i("convertSumToLetters","amount="+amount);

        // Each digit position may append zero, one or two fragments here and nothing is removed.
        // The final word order is therefore exactly the left-to-right order of the loop.
        String formattedNo = "";

        // amount.length() - counter is the number of digits that follow the current one
        for (int counter = 1; counter <= amount.length(); counter++) {

            // Units place. Its word depends on the tens digit just before it, read at index
            // counter - 2. A teen unit is skipped because the tens branch already wrote the whole
            // teen word.
            if (amount.length() - counter == 0) {

                    // For a one-digit amount counter - 2 is -1, so the substring below throws
                    // StringIndexOutOfBoundsException. The catch then writes the plain unit word;
                    // this is how "7" becomes "sapte".
                    try {
                        // Tens digit 1: the teen word, such as "cincisprezece" for "15", already
                        // covers this unit, so nothing is added.
                        if (amount.substring(counter - 1 - 1, counter - 1).equals("1")){

                        }else{

                                // "si" joins a tens word to a units word only when both digits are
                                // non-zero. "21" gives "douazeci" + "si" + "unu", "20" gives just
                                // "douazeci", and "105" gives "unasutacinci" with no join.
                                if (amount.substring(counter - 1 - 1, counter - 1).equals("0")|| amount.substring(counter - 1, counter - 1 + 1).equals("0")){

                                }else{
                                    // The join is written before the unit word so the result reads
                                    // tens, "si", unit with no gaps, as in "douazecisiunu".
                                    formattedNo = formattedNo + "si";
                                }



                            // Maps digits 1 to 9 to unit words; '0' has no entry and adds nothing.
                            // The catch below repeats the same chain so that both paths spell a
                            // digit identically.
                            if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                                formattedNo = formattedNo + "unu";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                                formattedNo = formattedNo + "doi";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                                formattedNo = formattedNo + "trei";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                                formattedNo = formattedNo + "patru";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                                formattedNo = formattedNo + "cinci";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                                formattedNo = formattedNo + "sase";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                                formattedNo = formattedNo + "sapte";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                                formattedNo = formattedNo + "opt";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                                formattedNo = formattedNo + "noua";

                        }

                    } catch (StringIndexOutOfBoundsException ex) {
                            // Reached only for one-digit amounts, since longer ones always have a
                            // tens digit to read. The stack trace is printed before the fallback
                            // runs.
                            ex.printStackTrace();

                            // No tens digit exists here, so there is no "si" and no teen check;
                            // the digit is spelled alone, and "0" yields an empty string.
                            if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                                formattedNo = formattedNo + "unu";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                                formattedNo = formattedNo + "doi";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                                formattedNo = formattedNo + "trei";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                                formattedNo = formattedNo + "patru";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                                formattedNo = formattedNo + "cinci";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                                formattedNo = formattedNo + "sase";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                                formattedNo = formattedNo + "sapte";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                                formattedNo = formattedNo + "opt";
                            else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                                formattedNo = formattedNo + "noua";

                    }

            } else if (amount.length() - counter == 1)

            {
                // Tens place. A 1 here reads the next digit to form a single teen word, and the
                // units step then skips that digit. Digits 2 to 9 write only the "zeci" word and
                // leave the "si" and the unit to the units step.
                if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("1")) {
                    // Index counter is the units digit, since the current digit sits at counter -
                    // 1. "10" gives "zece" and "14" gives "paisprezece".
                    if (amount.substring(counter, counter + 1).equals("1"))
                        formattedNo = formattedNo + "unsprezece";
                    else if (amount.substring(counter, counter + 1).equals("2"))
                        formattedNo = formattedNo + "doisprezece";
                    else if (amount.substring(counter, counter + 1).equals("3"))
                        formattedNo = formattedNo + "treisprezece";
                    else if (amount.substring(counter, counter + 1).equals("4"))
                        formattedNo = formattedNo + "paisprezece";
                    else if (amount.substring(counter, counter + 1).equals("5"))
                        formattedNo = formattedNo + "cincisprezece";
                    else if (amount.substring(counter, counter + 1).equals("6"))
                        formattedNo = formattedNo + "saisprezece";
                    else if (amount.substring(counter, counter + 1).equals("7"))
                        formattedNo = formattedNo + "saptesprezece";
                    else if (amount.substring(counter, counter + 1).equals("8"))
                        formattedNo = formattedNo + "optsprezece";
                    else if (amount.substring(counter, counter + 1).equals("9"))
                        formattedNo = formattedNo + "nouasprezece";
                    else if (amount.substring(counter, counter + 1).equals("0"))
                        formattedNo = formattedNo + "zece";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2")) {
                    // The tens words for 2 to 9 ignore the unit. For "35" this writes "treizeci",
                    // and the units step adds "si" + "cinci". A 0 tens digit matches no branch, so
                    // "105" writes nothing here.
                    formattedNo = formattedNo + "douazeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3")) {
                    formattedNo = formattedNo + "treizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4")) {
                    formattedNo = formattedNo + "patruzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5")) {
                    formattedNo = formattedNo + "cincizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6")) {
                    formattedNo = formattedNo + "saizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7")) {
                    formattedNo = formattedNo + "saptezeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8")) {
                    formattedNo = formattedNo + "optzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9")) {
                    formattedNo = formattedNo + "nouazeci";
                }
            } else if (amount.length() - counter == 2) {

                // Hundreds place. 1 takes the singular "unasuta" and 2 to 9 take a "sute" word. A
                // 0 adds nothing, so "1050" goes from the thousands word straight to the tens
                // word.
                if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                    formattedNo = formattedNo + "unasuta";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2"))
                    formattedNo = formattedNo + "douasute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3"))
                    formattedNo = formattedNo + "treisute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4"))
                    formattedNo = formattedNo + "patrusute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5"))
                    formattedNo = formattedNo + "cincisute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6"))
                    formattedNo = formattedNo + "sasesute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7"))
                    formattedNo = formattedNo + "saptesute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8"))
                    formattedNo = formattedNo + "optsute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9"))
                    formattedNo = formattedNo + "nouasute";
            }else if (amount.length() - counter == 3) {

                // Thousands place. The try guards the read of the tens-of-thousands digit at
                // counter - 2. In a four-digit amount that index is -1, the read throws, and the
                // catch writes the standalone thousands word.
                try {
                    // Nothing is added if the tens-of-thousands digit is 1, because the
                    // teen-thousands word was already written. Nothing is added if this digit is
                    // 0, because the "demii" suffix for round tens is added at the
                    // tens-of-thousands place instead.
                    if (amount.substring(counter - 1 - 1, counter - 1).equals("1") || amount.substring(counter - 1, counter - 1 + 1).equals("0")) {

                    } else if (amount.substring(counter - 1 - 1, counter - 1).equals("0")) {

                        // No tens of thousands to join to: "105000" gives "unasuta" followed by
                        // "cincimii".
                        if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                            formattedNo = formattedNo + "unamii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                            formattedNo = formattedNo + "douamii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                            formattedNo = formattedNo + "treimii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                            formattedNo = formattedNo + "patrumii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                            formattedNo = formattedNo + "cincimii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                            formattedNo = formattedNo + "sasemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                            formattedNo = formattedNo + "saptemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                            formattedNo = formattedNo + "optmii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                            formattedNo = formattedNo + "nouamii";
                    }  else{

                        // A tens-of-thousands digit from 2 to 9 was already written as a "zeci"
                        // word at the previous step. This appends "si", the digit and "demii" to
                        // complete it, so "25000" gives "douazeci" then "sicincidemii".
                        if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                            formattedNo = formattedNo + "siunademii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                            formattedNo = formattedNo + "sidouademii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                            formattedNo = formattedNo + "sitreidemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                            formattedNo = formattedNo + "sipatrudemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                            formattedNo = formattedNo + "sicincidemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                            formattedNo = formattedNo + "sisasedemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                            formattedNo = formattedNo + "sisaptedemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                            formattedNo = formattedNo + "sioptdemii";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                            formattedNo = formattedNo + "sinouademii";
                    }

                } catch (StringIndexOutOfBoundsException ex) {
                    // Four-digit amounts land here; the stack trace is printed before the
                    // standalone word is chosen.
                    ex.printStackTrace();

                    // Standalone thousands word with no tens before it. "2500" gives "douamii"
                    // here and "cincisute" at the hundreds place; the zero tens and units add
                    // nothing, giving "douamiicincisute". A 1 gives "unamie".
                    if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                        formattedNo = formattedNo + "unamie";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                        formattedNo = formattedNo + "douamii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                        formattedNo = formattedNo + "treimii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                        formattedNo = formattedNo + "patrumii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                        formattedNo = formattedNo + "cincimii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                        formattedNo = formattedNo + "sasemii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                        formattedNo = formattedNo + "saptemii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                        formattedNo = formattedNo + "optmii";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                        formattedNo = formattedNo + "nouamii";

                }

            } else if (amount.length() - counter == 4) {
                // Tens of thousands, laid out like the tens place with "mii" appended. A 1
                // combines with the thousands digit into one word, such as "cincisprezecemii" for
                // "15000". The thousands step then adds nothing because its previous digit is 1.
                if (amount.substring(counter - 1, counter - 1 + 1).equals("1")) {
                    // counter + 1 - 1 is just counter, the index of the thousands digit
                    // immediately after this one.
                    if (amount.substring(counter + 1 - 1, counter + 1).equals(
                            "1"))
                        formattedNo = formattedNo + "unsprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("2"))
                        formattedNo = formattedNo + "douasprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("3"))
                        formattedNo = formattedNo + "treisprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("4"))
                        formattedNo = formattedNo + "paisprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("5"))
                        formattedNo = formattedNo + "cincisprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("6"))
                        formattedNo = formattedNo + "saisprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("7"))
                        formattedNo = formattedNo + "saptesprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("8"))
                        formattedNo = formattedNo + "optsprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("9"))
                        formattedNo = formattedNo + "nouasprezecemii";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("0"))
                        formattedNo = formattedNo + "zecemii";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2")) {
                    // For 2 to 9 only the tens word is written here. The thousands step adds
                    // "si...demii", or, when the thousands digit is 0, the check below adds
                    // "demii".
                    formattedNo = formattedNo + "douazeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3")) {
                    formattedNo = formattedNo + "treizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4")) {
                    formattedNo = formattedNo + "patruzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5")) {
                    formattedNo = formattedNo + "cincizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6")) {
                    formattedNo = formattedNo + "saizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7")) {
                    formattedNo = formattedNo + "saptezeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8")) {
                    formattedNo = formattedNo + "optzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9")) {
                    formattedNo = formattedNo + "nouazeci";
                }
                // Round tens of thousands: when the thousands digit is 0 and this digit is 2 to 9,
                // "demii" finishes the tens word, so "20000" gives "douazecidemii". For 1 the
                // "zecemii" word is already complete, and for 0 there is no tens word to finish.
                try {
                    if (amount.substring(counter + 1 - 1, counter + 2 - 1).equals("0")) {
                        // The empty braces mean digits 0 and 1 fall through with nothing appended;
                        // only the else branch writes.
                        if (amount.substring(counter - 1, counter - 1 + 1).equals("0")||amount.substring(counter - 1, counter - 1 + 1).equals("1")){}
                        else{
                            formattedNo = formattedNo + "demii";
                        }
                    }
                } catch (StringIndexOutOfBoundsException ex) {
                    // If the read fails, the stack trace is printed and nothing is appended for
                    // this position.
                    ex.printStackTrace();

                }
            } else if (amount.length() - counter == 5) {
                // Hundreds of thousands use the same words as the hundreds place. The thousands
                // suffix is added below only when the rest of the thousands group is empty.
                if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                    formattedNo = formattedNo + "unasuta";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2"))
                    formattedNo = formattedNo + "douasute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3"))
                    formattedNo = formattedNo + "treisute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4"))
                    formattedNo = formattedNo + "patrusute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5"))
                    formattedNo = formattedNo + "cincisute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6"))
                    formattedNo = formattedNo + "sasesute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7"))
                    formattedNo = formattedNo + "saptesute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8"))
                    formattedNo = formattedNo + "optsute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9"))
                    formattedNo = formattedNo + "nouasute";

                // The next two digits are the tens and units of thousands. When both are "00", no
                // later step writes a "mii" word, so "demii" is added here: "100000" gives
                // "unasutademii" and "300000" gives "treisutedemii". Otherwise the later steps
                // supply the thousands word, as in "105000", which gives "unasuta" + "cincimii".
                if (amount.substring(counter + 1 - 1, counter + 3 - 1).equals(
                        "00")) {
                    // The semicolon right after the condition is an empty statement, so a 0
                    // hundreds digit appends nothing and only the else writes "demii".
                    if (amount.substring(counter - 1, counter - 1 + 1).equals(
                            "0"));
                    else
                        formattedNo = formattedNo + "demii";
                }
            } else if (amount.length() - counter == 6) {
                // Millions place, built like the thousands place. The try reads the ten-millions
                // digit. For a seven-digit amount that read is at index -1 and throws, and the
                // catch writes the standalone millions word.
                try {
                    // Nothing is added when the ten-millions digit is 1, since the teen-millions
                    // word covers both digits. Nothing is added when it is 0, or when this digit
                    // is 0, because round tens receive "demilioane" at the ten-millions place.
                    if (amount.substring(counter - 1 - 1, counter - 1).equals("1") || amount.substring(counter - 1 - 1, counter - 1).equals("0") || amount.substring(counter - 1, counter - 1 + 1).equals("0")) {

                    }  else{

                        // Ten-millions digit from 2 to 9 with a non-zero millions digit. For
                        // example, "25000000" gives "douazeci" at the previous step and
                        // "sicincidemilioane" here.
                        if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                            formattedNo = formattedNo + "siunudemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                            formattedNo = formattedNo + "sidouademilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                            formattedNo = formattedNo + "sitreidemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                            formattedNo = formattedNo + "sipatrudemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                            formattedNo = formattedNo + "sicincidemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                            formattedNo = formattedNo + "sisasedemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                            formattedNo = formattedNo + "sisaptedemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                            formattedNo = formattedNo + "sioptdemilioane";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                            formattedNo = formattedNo + "sinouademilioane";

                    }

                } catch (StringIndexOutOfBoundsException ex) {

                    // Handles seven-digit amounts, and unlike the thousands catch it prints no
                    // stack trace. "2500000" gives "douamilioane" here, then "cincisute" + "demii"
                    // from the hundreds-of-thousands step because the two digits after the 5 are
                    // "00". The result is "douamilioanecincisutedemii".
                    if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                        formattedNo = formattedNo + "unmilion";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                        formattedNo = formattedNo + "douamilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                        formattedNo = formattedNo + "treimilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                        formattedNo = formattedNo + "patrumilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                        formattedNo = formattedNo + "cincimilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                        formattedNo = formattedNo + "sasemilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                        formattedNo = formattedNo + "saptemilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                        formattedNo = formattedNo + "optmilioane";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                        formattedNo = formattedNo + "nouamilioane";

                }

            } else if (amount.length() - counter == 7) {
                // Ten-millions place. A 1 merges with the millions digit into one word, so
                // "15000000" gives "cincisprezecemilioane", and the millions step then skips its
                // digit.
                if (amount.substring(counter - 1, counter - 1 + 1).equals("1")) {
                    // Index counter is the millions digit that follows the current one.
                    if (amount.substring(counter + 1 - 1, counter + 1).equals(
                            "1"))
                        formattedNo = formattedNo + "unsprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("2"))
                        formattedNo = formattedNo + "douasprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("3"))
                        formattedNo = formattedNo + "treisprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("4"))
                        formattedNo = formattedNo + "paisprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("5"))
                        formattedNo = formattedNo + "cincisprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("6"))
                        formattedNo = formattedNo + "saisprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("7"))
                        formattedNo = formattedNo + "saptesprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("8"))
                        formattedNo = formattedNo + "optsprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("9"))
                        formattedNo = formattedNo + "nouasprezecemilioane";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("0"))
                        formattedNo = formattedNo + "zecemilioane";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2")) {
                    // For 2 to 9 only the tens word is written here. It is completed either by the
                    // millions step or by "demilioane" below.
                    formattedNo = formattedNo + "douazeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3")) {
                    formattedNo = formattedNo + "treizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4")) {
                    formattedNo = formattedNo + "patruzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5")) {
                    formattedNo = formattedNo + "cincizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6")) {
                    formattedNo = formattedNo + "saizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7")) {
                    formattedNo = formattedNo + "saptezeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8")) {
                    formattedNo = formattedNo + "optzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9")) {
                    formattedNo = formattedNo + "nouazeci";
                }
                // When the millions digit is 0 and this digit is 2 to 9, "demilioane" closes the
                // tens word, so "30000000" gives "treizecidemilioane". At least seven digits
                // follow here, so the read always has a digit to return.
                if (amount.substring(counter + 1 - 1, counter + 2 - 1).equals("0")) {
                    // Empty statement: digits 0 and 1 append nothing, and the else runs only for 2
                    // to 9.
                    if (amount.substring(counter - 1, counter - 1 + 1).equals("0")||amount.substring(counter - 1, counter - 1 + 1).equals("1"));
                    else
                        formattedNo = formattedNo + "demilioane";
                }
            } else if (amount.length() - counter == 8) {
                // Hundreds of millions reuse the hundreds words; the millions suffix is handled
                // just below.
                if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                    formattedNo = formattedNo + "unasuta";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2"))
                    formattedNo = formattedNo + "douasute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3"))
                    formattedNo = formattedNo + "treisute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4"))
                    formattedNo = formattedNo + "patrusute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5"))
                    formattedNo = formattedNo + "cincisute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6"))
                    formattedNo = formattedNo + "sasesute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7"))
                    formattedNo = formattedNo + "saptesute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8"))
                    formattedNo = formattedNo + "optsute";
                else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9"))
                    formattedNo = formattedNo + "nouasute";

                // When both following digits are 0, no later step names the millions, so
                // "demilioane" is appended here: "100000000" gives "unasutademilioane".
                if (amount.substring(counter + 1 - 1, counter + 3 - 1).equals(
                        "00")) {
                    // Same empty-statement pattern: a 0 hundreds digit adds nothing here.
                    if (amount.substring(counter - 1, counter - 1 + 1).equals(
                            "0"));
                    else
                        formattedNo = formattedNo + "demilioane";
                }
            } else if (amount.length() - counter == 9) {
                // Billions place, built like the millions place. A ten-digit amount has no
                // ten-billions digit, so the read at index -1 throws and the catch writes the
                // standalone word.
                try {
                    // Nothing is added when the ten-billions digit is 1 or 0, or when this digit
                    // is 0; the teen and round-tens words come from the ten-billions place.
                    if (amount.substring(counter - 1 - 1, counter - 1).equals("1") || amount.substring(counter - 1 - 1, counter - 1).equals("0") || amount.substring(counter - 1, counter - 1 + 1).equals("0")) {

                    }  else{

                        // For example, "25000000000" gives "douazeci" at the previous step and
                        // "sicincidemiliarde" here.
                        if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                            formattedNo = formattedNo + "siunudemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                            formattedNo = formattedNo + "sidouademiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                            formattedNo = formattedNo + "sitreidemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                            formattedNo = formattedNo + "sipatrudemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                            formattedNo = formattedNo + "sicincidemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                            formattedNo = formattedNo + "sisasedemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                            formattedNo = formattedNo + "sisaptedemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                            formattedNo = formattedNo + "sioptdemiliarde";
                        else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                            formattedNo = formattedNo + "sinouademiliarde";

                    }

                } catch (StringIndexOutOfBoundsException ex) {

                    // Ten-digit amounts: "1000000000" gives "unmiliard". Every following zero
                    // digit adds nothing, so that is the whole result.
                    if (amount.substring(counter - 1, counter - 1 + 1).equals("1"))
                        formattedNo = formattedNo + "unmiliard";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("2"))
                        formattedNo = formattedNo + "douamiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("3"))
                        formattedNo = formattedNo + "treimiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("4"))
                        formattedNo = formattedNo + "patrumiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("5"))
                        formattedNo = formattedNo + "cincimiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("6"))
                        formattedNo = formattedNo + "sasemiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("7"))
                        formattedNo = formattedNo + "saptemiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("8"))
                        formattedNo = formattedNo + "optmiliarde";
                    else if (amount.substring(counter - 1, counter - 1 + 1).equals("9"))
                        formattedNo = formattedNo + "nouamiliarde";

                }

            } else if (amount.length() - counter == 10) {
                // Ten-billions place, the highest one handled. A 1 merges with the billions digit
                // into a single teen word, such as "zecemiliarde" for "10000000000".
                if (amount.substring(counter - 1, counter - 1 + 1).equals("1")) {
                    // Index counter is the billions digit immediately after this one.
                    if (amount.substring(counter + 1 - 1, counter + 1).equals(
                            "1"))
                        formattedNo = formattedNo + "unsprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("2"))
                        formattedNo = formattedNo + "douasprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("3"))
                        formattedNo = formattedNo + "treisprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("4"))
                        formattedNo = formattedNo + "paisprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1,
                            counter + 1).equals("5"))
                        formattedNo = formattedNo + "cincisprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("6"))
                        formattedNo = formattedNo + "saisprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("7"))
                        formattedNo = formattedNo + "saptesprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("8"))
                        formattedNo = formattedNo + "optsprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("9"))
                        formattedNo = formattedNo + "nouasprezecemiliarde";
                    else if (amount.substring(counter + 1 - 1, counter + 1)
                            .equals("0"))
                        formattedNo = formattedNo + "zecemiliarde";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("2")) {
                    // For 2 to 9 only the tens word is written here; the billions step or the
                    // "demiliarde" check below completes it.
                    formattedNo = formattedNo + "douazeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("3")) {
                    formattedNo = formattedNo + "treizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("4")) {
                    formattedNo = formattedNo + "patruzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("5")) {
                    formattedNo = formattedNo + "cincizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("6")) {
                    formattedNo = formattedNo + "saizeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("7")) {
                    formattedNo = formattedNo + "saptezeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("8")) {
                    formattedNo = formattedNo + "optzeci";
                } else if (amount.substring(counter - 1, counter - 1 + 1)
                        .equals("9")) {
                    formattedNo = formattedNo + "nouazeci";
                }
                // When the billions digit is 0 and this digit is 2 to 9, "demiliarde" closes the
                // tens word: "20000000000" gives "douazecidemiliarde".
                if (amount.substring(counter + 1 - 1, counter + 2 - 1).equals("0")) {
                    // Empty statement again: digits 0 and 1 append nothing, and only the else
                    // writes the suffix.
                    if (amount.substring(counter - 1, counter - 1 + 1).equals("0")||amount.substring(counter - 1, counter - 1 + 1).equals("1"));
                    else
                        formattedNo = formattedNo + "demiliarde";
                }
            }

        }
        // Returns the fragments concatenated without separators, e.g. "unasutadouazecisicinci" for
        // "125". formatValues adds the spaces around the currency names.
        return formattedNo;

    }
}
